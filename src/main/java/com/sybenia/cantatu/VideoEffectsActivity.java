/*
 * Shows the trimmed video and lets the user apply effects to its current version before finishing.
 * onCreate themes the screen, resolves the "file_video" extra against the video directory and
 * keeps that path as the original; it then asks for storage write permission, and only once it is
 * granted does doAfterPermissionCheck build the effect list and the player. Each tapped effect
 * either runs an ffmpeg command through VideoProcessing on the current file and switches the
 * player to the output, or restores the kept original. The end menu then passes whichever file is
 * current to PlayVideoActivity, or clears the task and returns to CoreActivity.
 */
package com.sybenia.cantatu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.sybenia.cantatu.adapters.CantaTuVideoEffectAdapter;
import com.sybenia.cantatu.fragments.AlertDialogFragment;
import com.sybenia.cantatu.models.MCantatuVideoEffect;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.RightSpaceItemDecoration;
import com.sybenia.cantatu.utils.Utility;
import com.sybenia.cantatu.utils.VideoProcessing;
import com.sybenia.cantatu.utils.VideoProcessingListener;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class VideoEffectsActivity extends AppCompatActivity {

    private static final String TAG = VideoEffectsActivity.class.getSimpleName();
    /**
     * Request code that ties onRequestPermissionsResult back to the storage request made in
     * checkForPermissions.
     */
    private static final int REQUEST_ALL_RUNTIME_PERMISSIONS = 20;
    private View overlay;
    private VideoView videoView;
    /**
     * file and fileUrl hold the version currently shown, as bare name and full path, and change
     * after each successful effect; fileOriginal and fileUrlOriginal keep the version received in
     * the intent so the no-effect item can restore it.
     */
    private String fileUrl = null;
    private String file;
    private String fileOriginal;
    private String fileUrlOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same theme lookup as the trim screen: the stored user JSON's color sets the theme before
        // the layout is inflated.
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

        setContentView(R.layout.activity_video_effects);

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
            toolbarTitle.setText(R.string.videoEffectTitle);
        }

        overlay = findViewById(R.id.overlayWaiting);

        Intent intent = getIntent();
        if (intent.hasExtra("file_video")) {
            file = intent.getStringExtra("file_video");
        }

        if (file != null) {
            // These originals are assigned only here, so they always hold the intent's version no
            // matter how many effects run later.
            fileUrl = Utility.getPathForVideo() + file;
            fileOriginal = file;
            fileUrlOriginal = fileUrl;
        }

        // Without a file the screen closes at once. An exception during the check also closes it;
        // when permission is already granted that covers all of doAfterPermissionCheck, but after
        // an asynchronous request the setup runs later from onRequestPermissionsResult, outside
        // this try.
        if (fileUrl != null) {
            try {
                checkForPermissions();
            } catch (Exception e) {
                MyLog.e(TAG, "Errore durante il caricamento delle risorse per editing video", e);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_end_video_edit) {
            // Positive opens PlayVideoActivity with the name currently in file, which is the
            // latest effect output or the original; negative restarts CoreActivity with
            // action_menu 3.
            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(AlertDialogFragment.VIDEOEDITED);
            dialogFragment.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(VideoEffectsActivity.this, PlayVideoActivity.class);
                    intent.putExtra("file_video", file);
                    startActivity(intent);
                    finish();
                }
            });
            dialogFragment.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent coreActivity = new Intent(VideoEffectsActivity.this,
                            CoreActivity.class);
                    coreActivity.putExtra("action_menu", 3);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current
                    // task, so back from CoreActivity does not return to the editing screens.
                    coreActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(coreActivity);
                    finish();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "video_edited_dialog");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the end-editing item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.endvideoedit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void checkForPermissions() {
        // Setup needs storage write access; when already granted it runs synchronously, otherwise
        // it waits for the system's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_ALL_RUNTIME_PERMISSIONS);

        } else {
            doAfterPermissionCheck();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_ALL_RUNTIME_PERMISSIONS) {
            // Only the first result is read because one permission was requested; a denial or an
            // empty result sends the user back.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doAfterPermissionCheck();
            } else {
                onBackPressed();
            }
        }
    }


    private void doAfterPermissionCheck() {

        // The horizontal list gets its items from Utility.getVideoEffects, given a GPUImage and a
        // thumbnail of the starting video.
        RecyclerView listEffects = (RecyclerView) findViewById(R.id.actVideoEffectListEffects);
        listEffects.setLayoutManager(new LinearLayoutManager(VideoEffectsActivity.this,
                LinearLayoutManager.HORIZONTAL, false));
        listEffects.addItemDecoration(new RightSpaceItemDecoration(5));
        listEffects.setAdapter(new CantaTuVideoEffectAdapter(
                Utility.getVideoEffects(new GPUImage(this), Utility.getVideoThumbnail(fileUrl)),
                new CantaTuVideoEffectAdapter.ViewHolder.ClickListener() {
                    @Override
                    public void onClick(MCantatuVideoEffect item) {
                        MyLog.d(TAG, "cliccato su effetto con effect-id: " + item.effect);
                        // l'effetto 2001 ripristina il video originale
                        if (item.effect != Utility.VIDEO_EFFECT_NOEFFECT) {
                            // The waiting overlay stays visible until one of the three listener
                            // callbacks hides it.
                            overlay.setVisibility(View.VISIBLE);
                            // A new listener is built and set on each tap; ffmpeg is initialized
                            // before the command runs on the current file name, so an effect
                            // applied after another one works on the processed output, not the
                            // original.
                            VideoProcessing process = VideoProcessing.instance(getBaseContext());
                            VideoProcessingListener processingListener = new VideoProcessingListener() {
                                @Override
                                public void onVideoProcessingComplete(String url, final String filename) {
                                    MyLog.d(TAG, url);
                                    // The output becomes the current version: later effects start
                                    // from it and the end menu passes its name on.
                                    file = filename;
                                    fileUrl = url;
                                    overlay.setVisibility(View.GONE);
                                    videoView.pause();
                                    videoView.setVideoURI(Uri.parse(url));
                                    // Each new source is positioned at 100 ms, as at setup and on
                                    // resume.
                                    videoView.seekTo(100);
                                }

                                @Override
                                public void onVideoProcessingError() {
                                    overlay.setVisibility(View.GONE);

                                    // A processing error ends the screen: the dialog's button and
                                    // the back key both call finish, and the key listener returns
                                    // true for every key, so it consumes them all.
                                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.VIDEOEFECTSERROR);

                                    dialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                    dialog.setKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                finish();
                                            }
                                            return true;
                                        }
                                    });
                                    dialog.show(getSupportFragmentManager(), "error_processing_dialog");
                                }

                                @Override
                                public void onVideoFfmpegNotSupported() {
                                    // Same close-on-confirm handling as the error case, for when
                                    // VideoProcessing reports that ffmpeg is not supported.
                                    overlay.setVisibility(View.GONE);

                                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.FFMPEGNOTSUPPORTED);
                                    dialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                    dialog.setKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                finish();
                                            }
                                            return true;
                                        }
                                    });
                                    dialog.show(getSupportFragmentManager(), "ffmpeg_not_supported_dialog");
                                }
                            };
                            process.setVideoProcessingListener(processingListener);
                            process.initFfmpeg();
                            process.executeCmd(item.name, item.command, file);
                        } else {
                            // The no-effect item skips ffmpeg and restores the paths saved in
                            // onCreate, so the end menu again passes the original name.
                            file = fileOriginal;
                            fileUrl = fileUrlOriginal;
                            overlay.setVisibility(View.GONE);
                            videoView.pause();
                            videoView.setVideoURI(Uri.parse(fileUrl));
                            videoView.seekTo(100);
                        }
                    }
                }));

        // videoView is assigned only here, after the adapter is set; the click handlers use it,
        // and onResume checks it for null because it stays unset until permission is granted.
        videoView = (VideoView) findViewById(R.id.actVideoEffectVideoView);
        videoView.setVideoURI(Uri.parse(fileUrl));
        videoView.seekTo(100);

        // When a back key is dispatched to the controller the activity finishes, and the event is
        // still passed to the default handling.
        MediaController mediaController = new MediaController(this) {

            @Override
            public void hide() {
                super.hide();
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.setKeepScreenOn(true);
        // Starting and at once pausing leaves the loaded video paused at the seek position instead
        // of playing.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                videoView.pause();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (videoView != null) {
                // Returning to the screen repositions the player at 100 ms; any exception from the
                // seek is logged, not thrown.
                videoView.seekTo(100);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Errore durante onResume", e);
        }
    }

}
