package com.sybenia.cantatu.media;

import android.app.AlertDialog;

import com.sybenia.cantatu.PlaySongActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.VideoEffectsActivity;
import com.sybenia.cantatu.models.MCantatuRegistration;
import com.sybenia.cantatu.utils.Utility;
import com.sybenia.cantatu.utils.VideoProcessing;
import com.sybenia.cantatu.utils.VideoProcessingListener;
import com.sybenia.cantatu.utils.karaoke.ParserCsv;
import com.sybenia.cantatu.utils.karaoke.SongRow;
import com.sybenia.cantatu.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the media jobs rest on: lyrics, video names, times and the ffmpeg error paths. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    private static final String SONG = "Sole-di-carta_I-Girasoli-Blu_1000.mp4";

    @Test
    public void lyricsParserJoinsSyllablesIntoTimedRowsAndFindsRowAndSyllable() throws Exception {
        File lyrics = File.createTempFile("lyrics", ".txt");
        Files.write(lyrics.toPath(), ("0:00.5,0:01.0,Ciao, a-\n0:01.0,0:01.5,mi-\n0:01.5,0:02.0,co\\n\n"
                + "0:03.0,0:03.5,bel-\n1:00.0,1:00.5,lo\n").getBytes(StandardCharsets.UTF_8));
        Vector<SongRow> rows = new ParserCsv().CreoVettore(lyrics.getPath());
        assertEquals(2, rows.size());
        assertEquals("Ciao amico", rows.get(0).getData());
        assertEquals(500, rows.get(0).getStartTime());
        assertEquals(2000, rows.get(0).getEndTime());
        assertEquals("bello", rows.get(1).getData());
        assertEquals(60500, rows.get(1).getEndTime());

        SongRow row = rows.get(0);
        assertEquals(0, row.getSyllableIndex(500, 9));
        assertEquals(1, row.getSyllableIndex(1000, 9));
        assertEquals(2, row.getSyllableIndex(1999, 9));
        assertEquals(110689, row.getSyllableIndex(2000, 9));
        assertEquals(9, rows.get(1).getSyllableIndex(4000, 9));
        assertEquals("co", row.getTextAtTime(1500).getData());

        // the song's own rows: 0.5-2.3 s, 2.7-4.5 s, 4.9-6.7 s
        PlaySongActivity player = Robolectric.buildActivity(PlaySongActivity.class, Media.song(PlaySongActivity.class)).create().get();
        assertEquals(110689, player.getSongIndex(499));
        assertEquals(0, player.getSongIndex(2299));
        assertEquals(110689, player.getSongIndex(2300));
        assertEquals(1, player.getSongIndex(2700));
        assertEquals(2, player.getSongIndex(6699));
        assertEquals(110689, player.getSongIndex(6700));
    }

    @Test
    public void videoNamesRoundTripAndLegacyVideosLiveInTheirOwnFolder() {
        String name = Utility.getNameForVideo("Luna piena", "Coro Stellare");
        assertTrue(name, name.matches("Luna-piena_Coro-Stellare_\\d+\\.mp4"));
        MCantatuRegistration model = Utility.getRegistrationModelFromFile(name);
        assertEquals("Luna piena", model.songname);
        assertEquals("Coro Stellare", model.artist);
        assertEquals(Long.parseLong(name.replaceAll(".*_(\\d+)\\.mp4", "$1")), model.date);
        assertNull(Utility.getRegistrationModelFromFile("Sole_di_carta.mp4"));

        MCantatuRegistration legacy = Utility.getRegistrationModelFromFileCompatibility("Vecchia-canzone.mov");
        assertEquals("Vecchia canzone", legacy.songname);
        assertEquals("-", legacy.artist);
        assertEquals("", legacy.getStringDate());
        assertEquals(Utility.getPathForVideoCompatibility() + "Vecchia-canzone.mov", Utility.getPathForVideoCompatFileName("Vecchia-canzone.mov"));
        assertEquals(Utility.getPathForVideo() + name, Utility.getPathForVideoCompatFileName(name));
        assertEquals("mp4", Utility.getFileExtension("clip.final.mp4"));
    }

    @Test
    public void timeStringIsMinutesAndSeconds() {
        assertEquals("00:00", Utility.getTimeString(999));
        assertEquals("01:02", Utility.getTimeString(62500));
        assertEquals("10:00", Utility.getTimeString(600000));
        assertEquals("59:59", Utility.getTimeString(3599999));
    }

    @Test
    public void videoProcessingNamesItsOutputAfterTheEffectAndReportsEveryError() throws Exception {
        Launcher.startHost();
        Media.video(Utility.getPathForVideo() + SONG);
        List<String> reports = new ArrayList<>();
        VideoProcessing processing = new VideoProcessing(Media.app());
        processing.setVideoProcessingListener(new VideoProcessingListener() {
            @Override
            public void onVideoProcessingComplete(String outputPath, String outputFileName) {
                assertEquals(Utility.getPathForVideo() + outputFileName, outputPath);
                reports.add(outputFileName);
            }

            @Override
            public void onVideoProcessingError() {
                reports.add("error");
            }

            @Override
            public void onVideoFfmpegNotSupported() {
                reports.add("unsupported");
            }
        });
        String sepia = "-vf colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131 -pix_fmt yuv420p -preset ultrafast";
        processing.executeCmd("Seppia", "", SONG);
        processing.executeCmd("Seppia", sepia, "video.mp4");
        processing.executeCmd("Seppia", sepia, SONG);
        processing.executeCmd("Gamma", "-vf eq=gamma=0.45", SONG);
        assertEquals(3, reports.size());
        assertTrue(Launcher.idleUntil(() -> reports.size() == 4, 20));
        assertTrue(reports.toString(), reports.get(3).matches("Sole-di-carta-\\(Seppia\\)_I-Girasoli-Blu_\\d+\\.mp4"));
        assertTrue(new File(Utility.getPathForVideo() + reports.get(3)).length() > 0);

        Files.write(new File(Utility.getPathForVideo() + "Rotto_Nessuno_1.mp4").toPath(), "no video".getBytes(StandardCharsets.UTF_8));
        processing.executeCmd("Seppia", sepia, "Rotto_Nessuno_1.mp4");
        assertTrue(Launcher.idleUntil(() -> reports.size() == 5, 20));
        assertEquals("[error, error, error]", reports.subList(0, 3).toString());
        assertEquals("error", reports.get(4));
    }

    @Test
    public void anEffectFfmpegCannotApplyShowsDialog15AndLeaves() throws Exception {
        new File(Utility.getPathForVideo()).mkdirs();
        Files.write(new File(Utility.getPathForVideo() + SONG).toPath(), new byte[0]);
        VideoEffectsActivity a = Media.effects(SONG);
        Media.row(a.findViewById(R.id.actVideoEffectListEffects), 2).performClick();
        assertTrue(Launcher.idleUntil(() -> Media.dialog(a, "error_processing_dialog") != null, 20));
        ((AlertDialog) Media.dialog(a, "error_processing_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
