/*
 * Runs the effects screen on a device whose ffmpeg library cannot load: a Robolectric shadow makes
 * FFmpeg.loadBinary throw FFmpegNotSupportedException. Picking an effect should show
 * ffmpeg_not_supported_dialog, and its positive button should finish the activity.
 */
package com.sybenia.cantatu.media;

import android.app.AlertDialog;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.VideoEffectsActivity;
import com.sybenia.cantatu.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device where no ffmpeg is installed: the ffmpeg replacement's loadBinary finds none. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfmpegMissingTest.NoFfmpeg.class, instrumentedPackages = "com.github.hiteshsondhi88.libffmpeg")
public class FfmpegMissingTest {

    @Implements(FFmpeg.class)
    public static class NoFfmpeg {
        @Implementation
        public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
            // Throwing without touching the handler is the path where the library finds no binary.
            throw new FFmpegNotSupportedException("ffmpeg non trovato nel PATH");
        }
    }

    @Test
    public void anEffectWithoutFfmpegShowsDialog16AndLeaves() throws Exception {
        String name = "Sole-di-carta_I-Girasoli-Blu_1000.mp4";
        // The video file itself is made by running ffmpeg on the host through ProcessBuilder,
        // which the shadow does not touch.
        Media.video(Utility.getPathForVideo() + name);
        VideoEffectsActivity a = Media.effects(name);
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.actVideoEffectVideoView));
        // Kept so the end of the test can tell that the video view was handed another file.
        String shown = video.getVideoURIString();
        Media.row(a.findViewById(R.id.actVideoEffectListEffects), 1).performClick();
        AlertDialog notice = (AlertDialog) Media.dialog(a, "ffmpeg_not_supported_dialog");
        assertNotNull(notice);
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work on the main looper run before isFinishing is checked.
        shadowOf(a.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // the command handed on after the notice still runs here: let it end with the test
        assertTrue(Launcher.idleUntil(() -> !shown.equals(video.getVideoURIString()), 20));
    }
}
