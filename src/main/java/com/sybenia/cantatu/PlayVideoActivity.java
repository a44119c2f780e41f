/*
 * Plays one recorded video in a VideoView with standard media controls. The file name comes from
 * the "file_video" extra and is turned into a full path by Utility.getPathForVideoCompatFileName.
 * Before inflating the layout, the activity applies the colour theme of the user stored as JSON
 * under "userinfo". The toolbar's home arrow behaves exactly like Back.
 */
package com.sybenia.cantatu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.Utility;

/**
 * Riproduce la registrazione indicata in "file_video" (solo il nome del file: .mp4 in DCIM/cantatu,
 * .mov nella cartella di compatibilità).
 */
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        String userInfo = sp.getString("userinfo", null);
        if (userInfo != null) {
            // setTheme only affects views inflated afterwards, so this must run before
            // setContentView. When no user is stored, the activity keeps its default theme.
            setTheme(Utility.getThemeColor(JsonConverter.deserialize(userInfo, ApiUser.class).color));
        }

        setContentView(R.layout.activity_play_video);
        // The portrait_only resource boolean can differ per device configuration, and it decides
        // whether rotation is locked here.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.actPlayVideoTitle);

        VideoView videoView = (VideoView) findViewById(R.id.actPlayVideoVideoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the play, pause and seek bar over the video. Without
        // setMediaController the user would have no playback controls.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(Utility.getPathForVideoCompatFileName(getIntent().getStringExtra("file_video")));
        // Playback is requested at once; VideoView starts playing as soon as the file is prepared.
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is mapped to onBackPressed, so leaving returns to whichever screen opened the
            // player rather than to a fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
