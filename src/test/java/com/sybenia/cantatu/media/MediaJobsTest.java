/*
 * Drives the app's media screens under Robolectric and checks what a user would see or get from
 * them: playing a song with lyrics, recording over it, the recordings list and its row menu,
 * trimming, and video effects. Each test first prepares files through the Media helpers, either
 * song files fetched from the local backend or short ffmpeg videos written to the app's video
 * folders. It then builds the activity with Robolectric and clicks its views. Results are read
 * through shadows and through reflection on the activities' own fields such as playerBase, mCamera
 * and recorder. Launcher.idleUntil runs the main Looper while lyrics, network replies or ffmpeg
 * work catch up. The tests share one application, so files written under Utility.getPathForVideo
 * and the static player and camera fields are state that any of them can see.
 */
package com.sybenia.cantatu.media;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.PlaySongActivity;
import com.sybenia.cantatu.PlayVideoActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.RegisterSongActivity;
import com.sybenia.cantatu.TrimVideoActivity;
import com.sybenia.cantatu.VideoEffectsActivity;
import com.sybenia.cantatu.adapters.CantaTuVideoEffectAdapter;
import com.sybenia.cantatu.adapters.StatusMenuAdapter;
import com.sybenia.cantatu.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing, recording, the recordings list, trimming and video effects, each run through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Recording names follow title_artist_number.mp4 with hyphens for spaces; the list test shows
     * the trailing number is what the row's date is built from, since the 2000 file's row shows
     * Utility.getDate(2000).
     */
    private static final String SONG = "Sole-di-carta_I-Girasoli-Blu_1000.mp4";

    /**
     * Casts without checking: an id that is missing or not a TextView fails with an exception
     * rather than an assertion message.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playSongShowsTheLyricsOfTheBaseTrackAndObeysTheControls() throws Exception {
        // Media.song downloads song 1's three files, makes every track report 7200 ms and pauses
        // the Choreographer, so only the test's idling moves playback time; setup() runs create,
        // start and resume.
        ActivityController<PlaySongActivity> screen = Robolectric.buildActivity(PlaySongActivity.class, Media.song(PlaySongActivity.class)).setup();
        PlaySongActivity a = screen.get();
        View s = a.getWindow().getDecorView();
        // Both players are static fields of PlaySongActivity, read by name through reflection;
        // renaming them breaks the test at this point.
        MediaPlayer base = ReflectionHelpers.getStaticField(PlaySongActivity.class, "playerBase");
        MediaPlayer voice = ReflectionHelpers.getStaticField(PlaySongActivity.class, "playerVoice");
        SeekBar bar = a.findViewById(R.id.actPlaySongSeekBarSong);
        assertEquals("Sole di carta", text(s, R.id.toolbar_title));
        // 7200 ms is shown as 00:07 because the seconds are truncated, and the seek bar's max is
        // the duration in milliseconds.
        assertTrue(Launcher.idleUntil(() -> text(s, R.id.actPlaySongPlayerTotalTime).equals("00:07"), 10));
        assertEquals(7200, bar.getMax());

        // Lyrics lines appear only as playback advances through idling, hence the longer 15 s
        // wait.
        assertTrue(Launcher.idleUntil(() -> text(s, R.id.actPlaySongKaraokeTxt1).equals("Un sole di carta"), 15));
        assertEquals("sul mio quaderno", text(s, R.id.actPlaySongKaraokeTxt2));
        assertEquals("brilla da solo", text(s, R.id.actPlaySongKaraokeTxt3));
        // The song's first block fills three lines, so the fourth stays empty.
        assertEquals("", text(s, R.id.actPlaySongKaraokeTxt4));
        assertTrue(base.isPlaying() && voice.isPlaying());

        // a drag to 3.25 s: "mio" (3.1-3.4 s) is half sung, so "sul mi" turns red
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3250, true);
        // Idling 30 ms lets the update the drag posts reach the views before they are read.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals("00:03", text(s, R.id.actPlaySongPlayerPlayTime));
        Spanned line = (Spanned) ((TextView) a.findViewById(R.id.actPlaySongKaraokeTxt2)).getText();
        ForegroundColorSpan[] red = line.getSpans(0, line.length(), ForegroundColorSpan.class);
        // Exactly one red span: the sung part is a single prefix of the line, not one span per
        // word.
        assertEquals(1, red.length);
        assertEquals("sul mi", line.subSequence(line.getSpanStart(red[0]), line.getSpanEnd(red[0])).toString());

        a.findViewById(R.id.actPlaySongPlayerPause).performClick();
        // The position is taken right after the click, so the second of idling that follows proves
        // the players no longer advance.
        int paused = base.getCurrentPosition();
        Launcher.idleUntil(() -> false, 1);
        assertFalse(base.isPlaying() || voice.isPlaying());
        assertEquals(paused, base.getCurrentPosition());
        a.findViewById(R.id.actPlaySongPlayerPlay).performClick();
        assertTrue(Launcher.idleUntil(() -> base.isPlaying() && voice.isPlaying(), 5));
        // Stop must reset the time label, clear the lyrics, rewind the base player and the seek
        // bar, all to zero.
        a.findViewById(R.id.actPlaySongPlayerStop).performClick();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals("00:00", text(s, R.id.actPlaySongPlayerPlayTime));
        assertEquals("", text(s, R.id.actPlaySongKaraokeTxt2));
        assertEquals(0, base.getCurrentPosition());
        assertEquals(0, bar.getProgress());
        // a pause within the half second before the base starts keeps both tracks paused
        a.findViewById(R.id.actPlaySongPlayerPlay).performClick();
        a.findViewById(R.id.actPlaySongPlayerPause).performClick();
        Launcher.idleUntil(() -> false, 1);
        assertFalse(base.isPlaying() || voice.isPlaying());

        SeekBar baseVolume = a.findViewById(R.id.actPlaySongSeekBaseVolume);
        SeekBar voiceVolume = a.findViewById(R.id.actPlaySongSeekVoiceVolume);
        // This one button toggles the voice slider and hides the base slider; pressing it again
        // below hides the voice slider as well.
        a.findViewById(R.id.actPlaySongPlayerShowVolumeVoice).performClick();
        assertEquals(View.VISIBLE, voiceVolume.getVisibility());
        assertEquals(View.GONE, baseVolume.getVisibility());
        shadowOf(voiceVolume).getOnSeekBarChangeListener().onProgressChanged(voiceVolume, 0, true);
        assertEquals(0f, shadowOf(voice).getLeftVolume(), 0.001f);
        // With the voice at 0 the base track's left volume is 1.5, and pushing the base slider to
        // its max then sets it to 1.
        assertEquals(1.5f, shadowOf(base).getLeftVolume(), 0.001f);
        shadowOf(baseVolume).getOnSeekBarChangeListener().onProgressChanged(baseVolume, baseVolume.getMax(), true);
        assertEquals(1f, shadowOf(base).getLeftVolume(), 0.001f);
        a.findViewById(R.id.actPlaySongPlayerShowVolumeVoice).performClick();
        assertEquals(View.GONE, voiceVolume.getVisibility());

        // the system closes the screen without Back: the players are released
        screen.pause().stop().destroy();
        // END is the shadow's state after release(), so both players must be freed by destroy
        // alone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(base).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
    }

    @Test
    public void recordingFilmsWhileTheSongPlaysAndOffersTheVideo() throws Exception {
        // Camera 0 is a default back camera and camera 1 is front-facing at 270 degrees; the later
        // check that id 1 was opened shows the screen picks the front camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        // A 720p profile for camera 1 lets the recorder be configured for that camera.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, 2, 2, 12000000, 30, 1280, 720, 3, 96000, 48000, 2));
        RegisterSongActivity a = Robolectric.buildActivity(RegisterSongActivity.class, Media.song(RegisterSongActivity.class)).setup().get();
        // The screen asks for four permissions at once, and all of them are granted here.
        assertEquals(4, Media.answerPermissions(a, true).length);
        assertEquals("Sole di carta", text(a.getWindow().getDecorView(), R.id.toolbar_title));

        // The fake holder does not call its callbacks itself, so the test reports a created
        // 720x1280 surface to every registered callback.
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) a.findViewById(R.id.actRegisterSurfaceVideo)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
            callback.surfaceChanged(surface, 0, 720, 1280);
        }
        // The camera is a static field and the recorder an instance field; both are read by name.
        Camera camera = ReflectionHelpers.getStaticField(RegisterSongActivity.class, "mCamera");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        MediaRecorder recorder = ReflectionHelpers.getField(a, "recorder");
        a.findViewById(R.id.actRegisterSongPlayerPlay).performClick();
        String output = shadowOf(recorder).getOutputPath();
        // The output goes to the video folder as title_artist_digits.mp4, with the same naming
        // that SONG uses.
        assertTrue(output, output.matches(Utility.getPathForVideo() + "Sole-di-carta_I-Girasoli-Blu_\\d+\\.mp4"));
        assertEquals(camera, shadowOf(recorder).getCamera());
        assertTrue(Launcher.idleUntil(() -> text(a.getWindow().getDecorView(), R.id.actRegisterSongKaraokeTxt2).equals("Un sole di carta"), 10));
        // Pausing and playing again keeps the same take: the recorder stays in the recording state
        // with the same output path.
        a.findViewById(R.id.actRegisterSongPlayerPause).performClick();
        a.findViewById(R.id.actRegisterSongPlayerPlay).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(output, shadowOf(recorder).getOutputPath());
        a.findViewById(R.id.actRegisterSongPlayerStop).performClick();
        Dialog done = Media.dialog(a, "dialog_video_done");
        assertNotNull(done);
        // Media.video writes a real 2 s clip at the recorder's path, so the dialog's share, trim
        // and play actions have a file to point at.
        Media.video(output);

        String name = new File(output).getName();
        done.findViewById(R.id.dialogVideoDoneShare).performClick();
        assertEquals("Video condiviso su Facebook: " + name, ShadowToast.getTextOfLatestToast());
        done.findViewById(R.id.dialogVideoDoneTrim).performClick();
        Intent trim = shadowOf(a).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        // Only the file name travels in the extra; the receiving screen adds the folder.
        assertEquals(name, trim.getStringExtra("file_video"));
        done.findViewById(R.id.dialogVideoDoneClose).performClick();
        // Media.dialog returns null once the fragment's dialog is gone or hidden, which proves
        // Close dismissed it.
        assertNull(Media.dialog(a, "dialog_video_done"));

        // the user leaves during a take (the surface goes) and comes back: the take ends, play works again
        a.findViewById(R.id.actRegisterSongPlayerPlay).performClick();
        MediaPlayer base = ReflectionHelpers.getField(a, "playerBase");
        MediaPlayer voice = ReflectionHelpers.getField(a, "playerVoice");
        // EMULATE makes the shadows answer calls made in a wrong state as a device would, since
        // the players may be stopped while being released.
        shadowOf(base).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(voice).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Losing the surface during a take must end it and bring up the done dialog, which is
        // closed before the surface returns.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceDestroyed(surface);
        }
        Launcher.idleUntil(() -> false, 1);
        Media.dialog(a, "dialog_video_done").findViewById(R.id.dialogVideoDoneClose).performClick();
        // The surface comes back as it does on return, and play must start both players and a new
        // recording on the camera now in mCamera, which may be a newly opened one.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
            callback.surfaceChanged(surface, 0, 720, 1280);
        }
        a.findViewById(R.id.actRegisterSongPlayerPlay).performClick();
        assertTrue(Launcher.idleUntil(() -> base.isPlaying() && voice.isPlaying(), 5));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(ReflectionHelpers.getStaticField(RegisterSongActivity.class, "mCamera"), shadowOf(recorder).getCamera());

        // A second press of play while the take runs, then stop, ends the take and brings up the
        // dialog once more.
        a.findViewById(R.id.actRegisterSongPlayerPlay).performClick();
        a.findViewById(R.id.actRegisterSongPlayerStop).performClick();
        Media.dialog(a, "dialog_video_done").findViewById(R.id.dialogVideoDonePlay).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The play action opens the last take's file by name and finishes the recording screen.
        assertEquals(new File(shadowOf(recorder).getOutputPath()).getName(), play.getStringExtra("file_video"));
        assertTrue(a.isFinishing());
    }

    /**
     * Logs in the preset user first, then opens My registrations through the navigation menu, as a
     * tap on that item would, and waits for its list to exist.
     */
    private static CoreActivity registrations() throws Exception {
        Media.login();
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        ((NavigationView) core.findViewById(R.id.actCoreNavigationView)).getMenu().performIdentifierAction(R.id.menu_myregistrations, 0);
        Launcher.idleUntil(() -> core.findViewById(R.id.fragMyRegistrationList) != null, 5);
        return core;
    }

    /**
     * Counts live threads named Picasso-Dispatcher; a new image loader per screen would add
     * another one.
     */
    private static long picassoThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void myRegistrationsListsTheRecordingsNewestFirstAndATapPlaysOne() throws Exception {
        Media.video(Utility.getPathForVideo() + SONG);
        Media.video(Utility.getPathForVideo() + "Luna-piena_Coro-Stellare_2000.mp4");
        // The .mov file goes to the compatibility folder; its name has no artist part.
        Media.video(Utility.getPathForVideoCompatibility() + "Vecchia-canzone.mov");
        CoreActivity core = registrations();
        RecyclerView list = core.findViewById(R.id.fragMyRegistrationList);
        // Storage permissions are asked one after the other, read first and then write, and each
        // prompt is answered in turn.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, Media.answerPermissions(core, true)[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, Media.answerPermissions(core, true)[0]);
        assertEquals(3, list.getAdapter().getItemCount());
        // Newest first: Luna piena (2000) comes before Sole di carta (1000), then the .mov file,
        // whose missing artist is shown as "-".
        String[][] rows = {{"Luna piena", "Coro Stellare"}, {"Sole di carta", "I Girasoli Blu"}, {"Vecchia canzone", "-"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(Media.row(list, i), R.id.list_cantatu_myregistration_name));
            assertEquals(rows[i][1], text(Media.row(list, i), R.id.list_cantatu_myregistration_artist));
        }
        assertEquals(Utility.getDate(2000), text(Media.row(list, 0), R.id.list_cantatu_song_myregistration_date));

        // Tapping the .mov row passes its bare name, and the player joins it with the
        // compatibility folder rather than the mp4 one.
        Media.row(list, 2).performClick();
        Intent play = shadowOf(core).getNextStartedActivity();
        assertEquals("Vecchia-canzone.mov", play.getStringExtra("file_video"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.actPlayVideoVideoView));
        assertEquals(Utility.getPathForVideoCompatibility() + "Vecchia-canzone.mov", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // opening the screen again reuses the thumbnail loader and its threads
        long picassos = picassoThreads();
        registrations();
        assertEquals(picassos, picassoThreads());
    }

    @Test
    public void registrationMenuPlaysTrimsSharesAndDeletesAfterConfirmation() throws Exception {
        // Granting both permissions up front means the list loads without any prompt to answer.
        shadowOf(Media.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File mp4 = Media.video(Utility.getPathForVideo() + SONG);
        Media.video(Utility.getPathForVideoCompatibility() + "Vecchia-canzone.mov");
        CoreActivity core = registrations();
        RecyclerView list = core.findViewById(R.id.fragMyRegistrationList);
        // Row 0 is the mp4; its menu items are play, trim, share and delete at positions 0 to 3.
        View mp4Menu = Media.row(list, 0).findViewById(R.id.list_cantatu_myregistration_submenu);

        Media.menu(mp4Menu, 0);
        assertEquals(SONG, shadowOf(core).getNextStartedActivity().getStringExtra("file_video"));
        Media.menu(mp4Menu, 1);
        Intent trim = shadowOf(core).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(SONG, trim.getStringExtra("file_video"));
        // Trim on the .mov row starts nothing and shows no_video_edit_dialog instead.
        Media.menu(Media.row(list, 1).findViewById(R.id.list_cantatu_myregistration_submenu), 1);
        assertNull(shadowOf(core).getNextStartedActivity());
        assertNotNull(Media.dialog(core, "no_video_edit_dialog"));
        Media.menu(mp4Menu, 2);
        assertEquals("Video condiviso su Facebook: " + SONG, ShadowToast.getTextOfLatestToast());

        Media.menu(mp4Menu, 3);
        AlertDialog confirm = (AlertDialog) Media.dialog(core, "delete_video_dialog");
        // The file must survive until the positive button is pressed; idling then lets the delete
        // and the list reload finish.
        assertTrue(mp4.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(core.getMainLooper()).idle();
        assertFalse(mp4.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // the row menu shows the rows it is reloaded with
        StatusMenuAdapter menu = new StatusMenuAdapter(core, R.layout.status_item, Utility.getStatusModelList());
        // reloadDatas replaces the rows with the two given, rather than adding them to the
        // existing ones.
        menu.reloadDatas(new ArrayList<>(Utility.getStatusModelList().subList(0, 2)));
        assertEquals(2, menu.getCount());
    }

    @Test
    public void myRegistrationsWithStorageDeniedShowsTheMessage() throws Exception {
        CoreActivity core = registrations();
        // No permission is granted here; answerPermissions fills every result with
        // PERMISSION_DENIED for the first prompt.
        Media.answerPermissions(core, false);
        assertEquals(View.VISIBLE, core.findViewById(R.id.tvPermissionErrorMessage).getVisibility());
        assertEquals(View.GONE, core.findViewById(R.id.fragMyRegistrationList).getVisibility());
    }

    @Test
    public void trimmingCutsTheVideoWithFfmpegAndOpensTheEffects() throws Exception {
        Launcher.startHost();
        Media.video(Utility.getPathForVideo() + SONG);
        TrimVideoActivity a = Robolectric.buildActivity(TrimVideoActivity.class,
                new Intent(Media.app(), TrimVideoActivity.class).putExtra("file_video", SONG)).setup().get();
        // Reaches the views by child position in the timeline's first column (label at 1, end
        // slider at 3, button row at 4), so reordering that layout breaks these lookups.
        ViewGroup column = (ViewGroup) ((ViewGroup) a.findViewById(R.id.timeLine)).getChildAt(0);
        TextView range = (TextView) column.getChildAt(1);
        SeekBar end = (SeekBar) column.getChildAt(3);
        // The label must report the 2 s length of the ffmpeg clip; the wait allows up to 20 s for
        // it.
        assertTrue(Launcher.idleUntil(() -> range.getText().toString().contains("durata 00:02"), 20));
        end.setProgress(1000);
        ((ViewGroup) column.getChildAt(4)).getChildAt(1).performClick();
        // The cut may take seconds, so the test waits up to 20 s for the next screen to start.
        assertTrue(Launcher.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20));
        Intent effects = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoEffectsActivity.class.getName(), effects.getComponent().getClassName());
        String cut = effects.getStringExtra("file_video");
        // The cut gets a new title_artist_digits name and the original file is kept beside it.
        assertTrue(cut, cut.matches("Sole-di-carta_I-Girasoli-Blu_\\d+\\.mp4") && !cut.equals(SONG));
        assertTrue(new File(Utility.getPathForVideo() + SONG).isFile());
        assertTrue(new File(Utility.getPathForVideo() + cut).length() > 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoEffectsPreviewAndApplyEachEffectThenEndTheEditing() throws Exception {
        Media.login();
        File original = Media.video(Utility.getPathForVideo() + SONG);
        // Media.effects logs nothing in; it gives the path 16x16 size metadata, a 2000 ms duration
        // and a RED frame at 1 s, and grants storage writing before building the screen.
        VideoEffectsActivity a = Media.effects(SONG);
        RecyclerView list = a.findViewById(R.id.actVideoEffectListEffects);
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.actVideoEffectVideoView));
        View overlay = a.findViewById(R.id.overlayWaiting);
        assertEquals(original.getPath(), video.getVideoURIString());
        String[] labels = {"Seppia", "ColorInvert", "BlackWhite", "Contrast", "Monochrome", "Balance", "Gamma"};
        // Row 0 is "Nessun effetto", followed by one row per label in this order.
        assertEquals(labels.length + 1, list.getAdapter().getItemCount());
        assertEquals("Nessun effetto", text(Media.row(list, 0), R.id.list_video_effect_text));
        // The unfiltered preview keeps the decoder's frame colour, while each filter row below
        // must change it.
        assertEquals(Media.RED, preview(Media.row(list, 0)).getPixel(0, 0));

        for (int i = 1; i <= labels.length; i++) {
            assertNotEquals(Media.RED, preview(Media.row(list, i)).getPixel(0, 0));
            String before = video.getVideoURIString();
            Media.row(list, i).performClick();
            assertEquals(View.VISIBLE, overlay.getVisibility());
            // The overlay covers the screen while an effect is applied and hides once the new file
            // plays; up to 20 s are allowed for this.
            assertTrue(Launcher.idleUntil(() -> overlay.getVisibility() == View.GONE, 20));
            File made = new File(video.getVideoURIString());
            // The new name adds "-(Label)" after the title and may keep earlier labels before it,
            // as effects here are applied one after another.
            assertTrue(made.getName(), made.getName().matches("Sole-di-carta(-\\(\\w+\\))*-\\(" + labels[i - 1] + "\\)_I-Girasoli-Blu_\\d+\\.mp4"));
            assertNotEquals(before, made.getPath());
            assertTrue(made.length() > 0);
        }
        // Choosing no effect returns the player to the original recording.
        Media.row(list, 0).performClick();
        assertEquals(original.getPath(), video.getVideoURIString());
        // the effects list shows the rows it is given
        CantaTuVideoEffectAdapter effects = (CantaTuVideoEffectAdapter) list.getAdapter();
        // setItems replaces the list, so the item first at position 0 now shows at row 1.
        effects.setItems(new ArrayList<>(Arrays.asList(effects.getItem(2), effects.getItem(0))));
        assertEquals("Nessun effetto", text(Media.row(list, 1), R.id.list_video_effect_text));

        shadowOf(a).clickMenuItem(R.id.menu_end_video_edit);
        ((AlertDialog) Media.dialog(a, "video_edited_dialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), back.getComponent().getClassName());
        // The negative answer returns to CoreActivity with action_menu 3, and building that intent
        // opens My registrations.
        assertEquals(3, back.getIntExtra("action_menu", 0));
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, back).setup().get();
        assertTrue(Launcher.idleUntil(() -> core.findViewById(R.id.fragMyRegistrationList) != null, 5));
        shadowOf(a).clickMenuItem(R.id.menu_end_video_edit);
        ((AlertDialog) Media.dialog(a, "video_edited_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The positive answer plays SONG, the file the player was last set to after no effect was
        // chosen.
        assertEquals(SONG, play.getStringExtra("file_video"));
    }

    /**
     * Assumes the row's image holds a BitmapDrawable; any other drawable fails the cast.
     */
    private static Bitmap preview(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_video_effect_image)).getDrawable()).getBitmap();
    }
}
