/*
 * Lets the user cut a recorded video before effects are applied to it. onCreate applies the theme
 * saved with the user info, reads the "file_video" extra (a file name inside the video directory)
 * and points the K4LVideoTrimmer view at it, with this activity as its listener. The trimmer then
 * calls getResult with the trimmed output, which is renamed from the registration data of the
 * original file and passed to VideoEffectsActivity, or it calls cancelAction, which destroys the
 * trimmer and goes back.
 */
package com.sybenia.cantatu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.sybenia.cantatu.models.MCantatuRegistration;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimVideoActivity extends AppCompatActivity implements OnTrimVideoListener {

    private static final String TAG = TrimVideoActivity.class.getSimpleName();
    private K4LVideoTrimmer mVideoTrimmer;
    /**
     * Source file name relative to Utility.getPathForVideo(); when the extra is missing it stays
     * null and onCreate goes back instead of setting up the trimmer, and getResult uses it to find
     * the registration model.
     */
    private String file = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // User info is stored as JSON under "userinfo"; its color chooses the theme, and setTheme
        // runs before setContentView so the inflated views pick it up.
        SharedPreferences sp = this.getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        ApiUser user = null;
        String userInfo = sp.getString("userinfo", null);
        if (userInfo != null) {
            user = JsonConverter.deserialize(userInfo, ApiUser.class);
        }

        if (user != null) {
            MyLog.d(TAG, "Colore app: " + user.color);
            setTheme(Utility.getThemeColor(user.color));
        }

        setContentView(R.layout.activity_trim_video);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.actTrimVideoTitle);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("file_video")) {
            file = intent.getStringExtra("file_video");
        }

        if (file != null) {
            mVideoTrimmer = ((K4LVideoTrimmer) findViewById(R.id.timeLine));
            if (mVideoTrimmer != null) {
                // durata massima 600 secondi (10 minuti)
                mVideoTrimmer.setMaxDuration(600);
                mVideoTrimmer.setOnTrimVideoListener(this);
                // Output goes to the same directory the source is read from and that getResult
                // renames into.
                mVideoTrimmer.setDestinationPath(Utility.getPathForVideo());
                // The source path is the directory string joined directly to the file name, with
                // no separator added here.
                mVideoTrimmer.setVideoURI(Uri.parse(Utility.getPathForVideo() + file));
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void getResult(final Uri uri) {
        // The model is looked up by the original file name, not the trimmed output; with no model
        // the result is dropped and the screen stays open.
        MCantatuRegistration model = Utility.getRegistrationModelFromFile(file);
        if (model != null) {
            final String newVideoName = Utility.getNameForVideo(
                    model.songname, model.artist);
            // The trimmed file is moved into the video directory under a name built from song and
            // artist, so the next screen gets only that bare name and rebuilds the full path the
            // same way.
            File f = new File(uri.getPath());
            if (f.renameTo(new File(Utility.getPathForVideo(), newVideoName))) {
                // Navigation is posted with runOnUiThread so it runs on the main thread whatever
                // thread delivered the result; finish() removes the trim screen from the back
                // stack.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TrimVideoActivity.this, VideoEffectsActivity.class);
                        intent.putExtra("file_video", newVideoName);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                MyLog.d(TAG, "Non è riuscito il cambio nome");
            }
        }
    }

    @Override
    public void cancelAction() {
        // The trimmer view is released first, then going back is posted to the UI thread.
        mVideoTrimmer.destroy();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrimVideoActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
