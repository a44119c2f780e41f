package com.sybenia.cantatu.media;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.VideoEffectsActivity;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiLoginRegister;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.Utility;

import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** What the media tests share: song files from the backend stand-in, short ffmpeg videos, dialogs and rows. */
final class Media {

    private Media() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Downloads song 1's files from the backend into filesDir/downloads under their bare names, as
     * DownloadSongsController does, and builds the intent the choice dialog sends. The device's decoder
     * reports 7.2 s for each track; frames no longer move the clock, so only the test's idling does.
     */
    static Intent song(Class<?> screen) throws Exception {
        String base = Launcher.startHost().getBaseUrl();
        File dir = new File(app().getFilesDir(), "downloads");
        dir.mkdirs();
        String[] names = {"1_karaoke_voice.mp3", "1_karaoke_music.mp3", "1.txt"};
        for (String name : names) {
            try (InputStream in = new URL(base + "media/songs/" + name).openStream()) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7200, 0));
        return new Intent(app(), screen).putExtra("song_title", "Sole di carta").putExtra("song_artist", "I Girasoli Blu")
                .putExtra("song_files", Parcels.wrap(new MCantatuDownload(names[0], names[1], names[2])));
    }

    /** Logs the preset user in against the backend and stores what LoginFragment stores. */
    static void login() throws Exception {
        Launcher.startHost();
        ApiLoginRegister login = RestClient.getApi().getUserLogin("mario@cantatu.test", "mario123").execute().body();
        app().getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("userinfo", JsonConverter.serialize(login.user)).putString("token", login.token).commit();
    }

    /**
     * Answers the permission prompt the activity (or one of its fragments) is showing, as the system
     * does, and gives the permissions it asked for.
     */
    static String[] answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    /** Makes a 2 s test video at path with Debian's ffmpeg, standing in for what a recorder leaves. */
    static File video(String path) throws Exception {
        File out = new File(path);
        out.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=160x120:rate=10", "-pix_fmt", "yuv420p", out.getPath())
                .redirectErrorStream(true).start();
        p.getOutputStream().close();
        if (p.waitFor() != 0 || !out.isFile()) throw new AssertionError("ffmpeg could not make " + path);
        return out;
    }

    /** A frame colour every preview filter changes. */
    static final int RED = Color.rgb(200, 40, 40);

    /** The effects screen on the recording name, whose frame (RED) the device's decoder gives. */
    static VideoEffectsActivity effects(String name) {
        Launcher.startHost();
        String path = Utility.getPathForVideo() + name;
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
            ShadowMediaMetadataRetriever.addMetadata(path, key, "16");
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        frame.eraseColor(RED);
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(VideoEffectsActivity.class,
                new Intent(app(), VideoEffectsActivity.class).putExtra("file_video", name)).setup().get();
    }

    /** The dialog of the dialog fragment shown under tag, or null. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
    }

    /** Lays the list out and gives the row view at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 5000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's popup menu with its button and picks the item at position. */
    static void menu(View button, int position) {
        button.performClick();
        ListView items = find(shadowOf(app()).getLatestPopupWindow().getContentView());
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
