/*
 * Records a video of the user singing along with a karaoke song. Two audio players play at once, a
 * base track and a voice track, and a lyric display runs in step with them. Start-up runs in this
 * order: onCreate applies the stored theme, sets up sharing and checks runtime permissions. Once
 * every permission is granted, doAfterPermissionCheck builds the screen, prepares both players
 * from the downloads folder, parses the lyric rows and registers the surface callback, which opens
 * the camera. Play configures and starts the MediaRecorder for a new take, starts the voice at
 * once and the base 500 ms later, and posts CantatuManager to refresh the lyrics about every 10
 * ms. Stop can come from the button, from track completion, from the back key or from loss of the
 * surface; it rewinds both players, ends the take and shows the done dialog, whose options open,
 * trim or share the file.
 */
package com.sybenia.cantatu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.sybenia.cantatu.fragments.AlertDialogFragment;
import com.sybenia.cantatu.fragments.VideoDoneDialogFragment;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;
import com.sybenia.cantatu.utils.karaoke.ParserCsv;
import com.sybenia.cantatu.utils.karaoke.SongRow;
import com.sybenia.cantatu.utils.karaoke.Syllable;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.parceler.Parcels;

public class RegisterSongActivity extends AppCompatActivity {
    private static final String TAG = RegisterSongActivity.class.getSimpleName();

    /**
     * Holds the base, voice and text file names, each resolved against PATH. It is unwrapped from
     * the "song_files" extra and stays null when that extra is missing, in which case the error
     * dialog is shown.
     */
    private MCantatuDownload songFiles=null;
    /**
     * Static, so every instance of the activity shares it. It is opened in surfaceCreated and
     * released in surfaceDestroyed. The recorder records through it, so it is unlocked just before
     * recorder.start and locked again in releaseRecorder.
     */
    private static Camera mCamera;
    private SurfaceHolder holder;
    /**
     * This is the "downloads" folder under the app's internal files dir, with a trailing separator
     * so that file names from songFiles can be appended directly.
     */
    private String PATH;
    /**
     * Set to true when recorder.start runs in playPlayer and back to false when the recorder is
     * stopped. While it is false, playPlayer configures a fresh take; while it is true, play only
     * resumes the players after a pause.
     */
    private boolean isRecording = false;
    /**
     * Holds the lyric rows parsed from the song's text file. Each row has start and end times in
     * milliseconds, which are compared with the base player's position, and a vector of syllables.
     */
    private Vector<SongRow> Text;
    private String songTitle, songArtist;
    /**
     * Counts calls to playerPreparedListener. Volume and seek-bar setup runs once the count
     * reaches 2, meaning both players have reported. releasePlayer resets it to 0.
     */
    private int playersPrepared = 0;
    private SeekBar seekBarPlayer = null;
    private SeekBar seekBarBase = null;
    private SeekBar seekBarVoice = null;

    private TextView karaokeBefore, karaokeNow, karaokeAfterOne, karaokeAfterTwo, karaokeAfterThree, playerPlayText, playerTotalText;
    /**
     * Stays -1 until surfaceCreated picks a camera. After that it is used by getCameraInfo in
     * setCameraRotation and by CamcorderProfile.get in initRecorder.
     */
    private int cameraId = -1;
    private MediaRecorder recorder;
    /**
     * Holds the recording rotation in degrees (0, 90, 180 or 270) computed by setCameraRotation.
     * initRecorder passes it to setOrientationHint, so the orientation should be computed before a
     * take is configured.
     */
    private int rotate;
    /**
     * Tracks whether startPreview has run, so that surfaceChanged stops a running preview before
     * reconfiguring it.
     */
    private boolean mPreviewRunning = false;
    private MediaPlayer playerBase, playerVoice;
    /**
     * Holds the bare file name of the latest recording, without its folder. It is set by
     * initRecorder and later appended to Utility.getPathForVideo() for sharing, or passed as the
     * "file_video" extra to the next screen.
     */
    private String filename = "";
    private VideoDoneDialogFragment videoDoneDialogFragment;
    private CallbackManager mCallbackManager;
    private LoginManager mLoginManager;
    private ShareDialog shareDialog;
    private ApiUser userColor;
    /**
     * Holds the highest STREAM_MUSIC volume index. Both volume seek bars run from 0 to this value,
     * and setPlayerVolume maps that range onto a player gain.
     */
    private int maxVolume;
    // Starts the base 500 ms after the voice; pause and stop cancel it.
    private Timer baseTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no "userinfo" JSON is stored, userColor stays null and the activity keeps its
        // default theme and player background.
        SharedPreferences preferences = getSharedPreferences("cantatu_shared_preferences", MODE_PRIVATE);
        String userInfoJson = preferences.getString("userinfo", null);
        userColor = null;
        if (userInfoJson != null) {
            userColor = JsonConverter.deserialize(userInfoJson, ApiUser.class);
        }
        if (userColor != null) {
            MyLog.d(TAG, "Colore app: " + userColor.color);
            // setTheme runs here, before setContentView is called in doAfterPermissionCheck, so
            // the themed attributes apply to the inflated layout.
            setTheme(Utility.getThemeColor(userColor.color));
        }
        FacebookSdk.sdkInitialize(this);
        // The callback manager is created before any share can start, because onActivityResult
        // forwards every result to it. The share outcomes registered below are only logged.
        mCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MyLog.d(TAG, "Share con successo");
            }

            @Override
            public void onCancel() {
                MyLog.d(TAG, "Share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                MyLog.d(TAG, "Share error: " + error.getMessage());
            }
        });

        // checkForPermissions may call doAfterPermissionCheck synchronously when everything is
        // already granted. Otherwise setup waits for onRequestPermissionsResult. Any exception
        // thrown by the check itself closes the activity.
        try {
            checkForPermissions();
        } catch (Exception e) {
            MyLog.e(TAG, "check for permission in android 6", e);
            finish();
        }

        // After recreation the fragment manager restores a done dialog that was showing. It is
        // dismissed because this new instance starts with an empty filename, so none of the
        // dialog's actions would have a recording to work on.
        if (savedInstanceState != null) {
            VideoDoneDialogFragment videoDialog =
                    (VideoDoneDialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("dialog_video_done");
            if (videoDialog != null) {
                videoDialog.dismiss();
            }
        }
    }

    /**
     * Builds a file URI from the video folder plus the given name and wraps it as video share
     * content. When the native share dialog cannot show video content, an alert is shown instead.
     * Any exception is only logged.
     */
    private void shareVideoOnFacebook(String filename) {
        try {
            Uri videoFileUri = Uri.fromFile(new File(Utility.getPathForVideo()+filename));
            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(videoFileUri)
                    .build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .build();

            if (ShareDialog.canShow(ShareVideoContent.class)) {
                shareDialog.show(content);
            } else {
                AlertDialogFragment alert = AlertDialogFragment.newInstance(AlertDialogFragment.NOFACEBOOKNATIVEAPP);
                alert.show(getSupportFragmentManager(), "no_native_facebook_dialog");
            }
        } catch (Exception e) {
            Log.d(TAG, "Eccezione durante il tentativo di condivisione", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the callback manager, so that the share callback
        // registered in onCreate receives the outcome of the share dialog.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs only once all four permissions are granted. setContentView comes first because every
     * findViewById below depends on it. All the steps share one try, so an exception at any step
     * skips the steps after it and is only logged.
     */
    private void doAfterPermissionCheck() {
        try {
            setContentView(R.layout.activity_register_song);

            RelativeLayout player = (RelativeLayout) findViewById(R.id.actRegisterSongContainerPlayer);
            if (userColor != null && player != null) {
                player.setBackgroundResource(Utility.getInterfaceColor(userColor.color));
            }

            // portrait_only is a boolean resource, so a layout variant decides whether this screen
            // is locked to portrait.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            PATH = getFilesDir().getPath()+ File.separator + "downloads" + File.separator;
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            Intent extras = getIntent();

            // When "song_files" is missing, callDialogError releases the recorder and players and
            // shows a dialog whose button or back key finishes the activity.
            if (extras.hasExtra("song_files")) {
                songFiles = Parcels.unwrap(extras.getParcelableExtra("song_files"));
            } else {
                MyLog.d(TAG, "Non e' stata trovata la variabile necessaria al player");
                callDialogError();
            }

            if (extras.hasExtra("song_title")) {
                songTitle = extras.getStringExtra("song_title");
                toolbarTitle.setText(songTitle);
            }

            if (extras.hasExtra("song_artist")) {
                songArtist = extras.getStringExtra("song_artist");
            }
            MyLog.d(TAG, "Dopo i permessi inizia la configurazione della pagina");

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            MyLog.d(TAG, "path player: " + PATH + songFiles.base);

            playerBase = new MediaPlayer();
            playerVoice = new MediaPlayer();
            // The wake mode is set on the base player only. The screen stays bright while that
            // player plays.
            playerBase.setWakeMode(this, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
            // Both players share the same listeners. The prepared listener waits until both have
            // reported, and completion of either track calls stopPlayer, which rewinds both.
            playerBase.setOnPreparedListener(playerPreparedListener);
            playerVoice.setOnPreparedListener(playerPreparedListener);
            playerBase.setOnCompletionListener(completionListener);
            playerVoice.setOnCompletionListener(completionListener);

            // preparePlayer prepares synchronously. A missing or unreadable file is only logged,
            // which leaves that player unprepared.
            preparePlayer(playerBase, PATH + songFiles.base);
            preparePlayer(playerVoice, PATH + songFiles.voice);

            ParserCsv parser = new ParserCsv();
            Text = parser.CreoVettore(PATH + songFiles.text);

            MyLog.d(TAG, "Preparo la surfaceview con la callback alla camera");
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.actRegisterSurfaceVideo);
            holder = surfaceView.getHolder();
            // The camera is opened in surfaceCallback.surfaceCreated, so it is opened only once
            // this surface exists. The holder field is kept for the preview display in
            // surfaceChanged and prepareRecorder.
            holder.addCallback(surfaceCallback);

            MyLog.d(TAG, "Preparo il recorder");
            // The recorder starts idle here and receives its camera, sources, profile and output
            // only in initRecorder, at the start of each take.
            recorder = new MediaRecorder();

            MyLog.d(TAG, "Preparo il karaoke e i controlli a video");
            seekBarPlayer = (SeekBar) findViewById(R.id.actRegisterSongSeekBarSong);
            seekBarBase = (SeekBar) findViewById(R.id.actRegisterSongSeekBaseVolume);
            seekBarVoice = (SeekBar) findViewById(R.id.actRegisterSongSeekVoiceVolume);

            playerPlayText = (TextView) findViewById(R.id.actRegisterSongPlayerPlayTime);
            playerTotalText = (TextView) findViewById(R.id.actRegisterSongPlayerTotalTime);
            karaokeBefore = (TextView) findViewById(R.id.actRegisterSongKaraokeTxt1);
            karaokeNow = (TextView) findViewById(R.id.actRegisterSongKaraokeTxt2);
            karaokeAfterOne = (TextView) findViewById(R.id.actRegisterSongKaraokeTxt3);
            karaokeAfterTwo = (TextView) findViewById(R.id.actRegisterSongKaraokeTxt4);
            karaokeAfterThree = (TextView) findViewById(R.id.actRegisterSongKaraokeTxt5);
            karaokeBefore.setText("");
            karaokeAfterOne.setText("");
            karaokeAfterTwo.setText("");
            karaokeAfterThree.setText("");
            // The current line is set as SPANNABLE so that CantatuManager can cast getText() to
            // Spannable and add colour spans to it.
            karaokeNow.setText("", TextView.BufferType.SPANNABLE);

            ImageView pause = (ImageView) findViewById(R.id.actRegisterSongPlayerPause);
            ImageView stop = (ImageView) findViewById(R.id.actRegisterSongPlayerStop);
            ImageView play = (ImageView) findViewById(R.id.actRegisterSongPlayerPlay);
            ImageView showVolumeBase = (ImageView) findViewById(R.id.actRegisterSongPlayerShowVolumeBase);
            ImageView showVolumeVoice = (ImageView) findViewById(R.id.actRegisterSongPlayerShowVolumeVoice);

            // The song seek bar only shows progress. It is disabled, so touch cannot move the
            // playback or recording position.
            if (seekBarPlayer != null) {
                seekBarPlayer.setEnabled(false);
            }
            if (pause != null) {
                pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pausePlayer();
                    }
                });
            }
            if (stop != null) {
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopPlayer();
                    }
                });
            }
            if (play != null) {
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPlayer();
                    }
                });
            }
            if (showVolumeBase != null) {
                showVolumeBase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (seekBarBase != null) {
                            // Toggles the volume bar between GONE and VISIBLE. A bar that is
                            // INVISIBLE is left unchanged.
                            if (seekBarBase.getVisibility() == View.GONE) {
                                seekBarBase.setVisibility(View.VISIBLE);
                            } else if (seekBarBase.getVisibility() == View.VISIBLE) {
                                seekBarBase.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            if (showVolumeVoice != null) {
                showVolumeVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (seekBarVoice != null) {
                            // Same toggle as the base volume bar, applied to the voice volume bar.
                            if (seekBarVoice.getVisibility() == View.GONE) {
                                seekBarVoice.setVisibility(View.VISIBLE);
                            } else if (seekBarVoice.getVisibility() == View.VISIBLE) {
                                seekBarVoice.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "errore durante il caricamento dei player", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // stopPlayer runs first because it ends a take in progress and finalises the file. After
        // that the native players are released.
        stopPlayer();
        releasePlayer();
        super.onBackPressed();
    }

    /**
     * The player reads from the file descriptor of a stream. The stream is closed in finally once
     * prepare() returns, because the descriptor may be closed after setDataSource has returned. A
     * missing file returns early and leaves the player idle.
     */
    private void preparePlayer(MediaPlayer mp, String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                MyLog.d(TAG, "il file non esiste");
                return;
            }
            FileInputStream fis = new FileInputStream(f);
            try {
                mp.setDataSource(fis.getFD());
                mp.prepare();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            MyLog.e(TAG, "errore durante la preparazione del player", e);
        }
    }

    private void playPlayer() {
        try {
            if (recorder != null && !isRecording) {
                // The recorder is configured for each new recording, not on a play after pause.
                // Sources and camera are set before the profile, the output file before
                // prepare(), and prepare() before start().
                initRecorder();
                prepareRecorder();
            }

            // The voice starts at once. The base is started 500 ms later by the timer below.
            if (playerVoice!=null && !playerVoice.isPlaying()) {
                playerVoice.start();
            }
            if (baseTimer != null) {
                baseTimer.cancel();
            }
            // A Timer cannot schedule tasks once it has been cancelled, so each play creates a new
            // one.
            baseTimer = new Timer();

            // The task runs on the timer's thread. It moves the base forward 500 ms from its
            // paused position and then starts it, so the base lines up with the voice. Example:
            // after a pause at 30000 ms, the voice resumes from 30000. At 500 ms the base seeks
            // from 30000 to 30500 and starts, matching the voice.
            baseTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (playerBase!=null && !playerBase.isPlaying()) {
                        playerBase.seekTo(playerBase.getCurrentPosition() + 500);
                        playerBase.start();
                    }
                }
            }, 500);

            // Starts the lyric loop after 15 ms. CantatuManager reposts itself every 10 ms until
            // pausePlayer or stopPlayer removes it.
            handler.postDelayed(runnable, 15);

            if (recorder != null && !isRecording) {
                isRecording = true;
                // The camera is unlocked just before recording starts. releaseRecorder locks it
                // again.
                mCamera.unlock();
                recorder.start();
            }
        } catch (Exception pex) {
            MyLog.e(TAG, "Errore durante il tentativo di play", pex);
        }
    }

    private void releasePlayer() {
        // The count is reset so that a later pair of prepares would run setSeekBar again. The
        // player fields keep their references after release.
        playersPrepared = 0;
        if (playerVoice != null) {
            playerVoice.release();
        }
        if (playerBase != null) {
            playerBase.release();
        }
    }

    /**
     * Cancels the base timer first, so that a pending delayed start cannot restart the base after
     * the rewind below.
     */
    private void stopPlayer() {
        if (baseTimer != null) {
            baseTimer.cancel();
        }
        // All the steps share one try, so an exception from one player skips the UI reset and the
        // recorder stop that follow.
        try {
            if (playerVoice != null) {
                playerVoice.pause();
                playerVoice.seekTo(0);
            }

            if (playerBase != null) {
                playerBase.pause();
                playerBase.seekTo(0);
            }

            if (seekBarPlayer != null) {
                seekBarPlayer.setProgress(0);
            }
            handler.removeCallbacks(runnable);
            // Removes the old runnable, then replaces it with a fresh one. This resets its row and
            // highlight state, so the next take starts the lyrics from the first row.
            runnable = new CantatuManager();
            if (karaokeNow != null) {
                karaokeNow.setText("");
            }
            if (karaokeBefore != null) {
                karaokeBefore.setText("");
            }
            if (karaokeAfterOne != null) {
                karaokeAfterOne.setText("");
            }
            if (karaokeAfterTwo != null) {
                karaokeAfterTwo.setText("");
            }
            if (karaokeAfterThree != null) {
                karaokeAfterThree.setText("");
            }
            if (playerPlayText != null) {
                playerPlayText.setText("00:00");
            }
            // stop() finalises the file and leaves the recorder unconfigured. With isRecording now
            // false, the next play runs initRecorder and prepareRecorder again before starting a
            // new take.
            if (recorder!=null && isRecording) {
                isRecording = false;
                recorder.stop();
                videoDoneDialogFragment = VideoDoneDialogFragment.createInstance();
                videoDoneDialogFragment.setVideoDoneClickListener(dialogVideoDoneListener);
                videoDoneDialogFragment.show(getSupportFragmentManager(), "dialog_video_done");
            }
        } catch (Exception stex) {
            MyLog.e(TAG, "Errore durante lo stop", stex);
        }
    }

    /**
     * Pauses only the players, the delayed base start and the lyric loop. The recorder keeps
     * running and isRecording stays true, so the next play only resumes the players.
     */
    private void pausePlayer() {
        if (baseTimer != null) {
            baseTimer.cancel();
        }
        try {
            if (playerVoice != null && playerVoice.isPlaying()) {
                playerVoice.pause();
            }

            if (playerBase != null && playerBase.isPlaying()) {
                playerBase.pause();
            }

            handler.removeCallbacks(runnable);
        } catch (Exception exp) {
            MyLog.e(TAG, "Errore durante il pausa", exp);
        }
    }

    private void releaseRecorder() {
        try {
            if (recorder!=null) {
                // Stops first when a take is in progress. Then the recorder is released and the
                // camera locked.
                if (isRecording) {
                    isRecording = false;
                    recorder.stop();
                }
                recorder.release();

                mCamera.lock();
            }
        } catch (Exception rx) {
            MyLog.e(TAG, "Errore durante la release", rx);
            // If stop, release or lock throws, the release and the lock are tried once more, with
            // a null check on each, and any second exception is only logged.
            try {
                if (recorder != null) {
                    recorder.release();
                }
                if (mCamera != null) {
                    mCamera.lock();
                }
            } catch (Exception e) {
                MyLog.e(TAG, "Errore in tentativo di release dopo un altra eccezione", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released before the players. releaseRecorder also locks the camera.
        releaseRecorder();
        releasePlayer();
    }

    /**
     * Configures the recorder for one take. It does nothing when no recorder exists, and it
     * depends on mCamera, rotate and cameraId having been set by the surface callback.
     */
    private void initRecorder(){
        if (recorder != null) {
            recorder.setCamera(mCamera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOrientationHint(rotate);
            // Looks up the 720p profile for the selected camera and applies it.
            CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
            recorder.setProfile(camcorderProfile);

            String path = Utility.getPathForVideo();
            // Builds the file name from the song title and artist. It is kept in filename so the
            // done dialog can open, trim or share this file later.
            filename = Utility.getNameForVideo(songTitle, songArtist);

            File folder = new File(path);
            // Creates the video folder on demand. If it cannot be created, the error dialog
            // releases the recorder and the players and offers only to finish.
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    MyLog.d(TAG, "impossibile creare la directory in: " + path);
                    callDialogError();
                }
            }
            recorder.setOutputFile(path+filename);
        }
    }

    private void prepareRecorder() {
        try {
            // Recording uses the same surface as the camera preview. A failure here releases
            // everything through callDialogError.
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
        } catch (Exception pex) {
            MyLog.e(TAG,"errore durante la preparazione del registratore", pex);
            callDialogError();
        }
    }

    /**
     * Locks the screen to the orientation it currently shows. ROTATION_0 maps to portrait,
     * ROTATION_90 to landscape and ROTATION_180 to reverse portrait. Any other value, including
     * ROTATION_270, maps to reverse landscape. The value read first is overwritten in every
     * branch.
     */
    private void blockOrientationScreen() {
        int displayorientation = getRequestedOrientation();

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        @SuppressWarnings("deprecation") int rotation = windowManager.getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                displayorientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                displayorientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                displayorientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                displayorientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        setRequestedOrientation(displayorientation);
    }

    private void unblockOrientationScreen() {
        // UNSPECIFIED returns the choice of orientation to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when the device has none.
     */
    private int getFrontCameraId() {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0 ; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return -1; // No front-facing camera found
    }

    /**
     * Works out the preview and recording rotation from the camera's sensor orientation and the
     * display rotation. Any failure is only logged, and rotate then keeps its previous value.
     */
    private void setCameraRotation() {
        try {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            int facing;
            android.hardware.Camera.getCameraInfo(cameraId, info);
            facing = info.facing;
            int orientation = info.orientation;

            android.hardware.Camera.Parameters par = mCamera.getParameters();
            int rotation = getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
            int result;
            if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For the front camera the preview is mirrored, so the sum is inverted. Example:
                // sensor 270 and display ROTATION_0 give (270 + 0) % 360 = 270, then (360 - 270) %
                // 360 = 90 for the preview.
                result = (orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                // Example for a back camera: sensor 90 and display ROTATION_90 give (90 - 90 +
                // 360) % 360 = 0. Adding 360 keeps the value from going negative.
                result = (orientation - degrees + 360) % 360;
            }
            mCamera.setDisplayOrientation(result);

            if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The recording rotation skips the mirror correction. In the front-camera example
                // above, rotate is 270 while the preview uses 90.
                rotate = (orientation + degrees) % 360;
            } else {
                rotate = (orientation - degrees + 360) % 360;
            }

            par.set("orientation", "portrait");
            par.setRotation(rotate);
            mCamera.setParameters(par);
        } catch (Exception sex) {
            MyLog.e(TAG, "Errore durante impostazione della rotazione", sex);
        }
    }

    /**
     * Holds the row index CantatuManager found on its last tick. It is passed on to
     * getSyllableIndex.
     */
    private int index = 0;
    /**
     * The handler is created while the activity is constructed on the main thread, so the lyric
     * runnable runs there and can update the views.
     */
    private Handler handler = new Handler();
    private CantatuManager runnable = new CantatuManager();

    /**
     * Scans every row and returns the index of the last one whose start is at or before the given
     * time and whose end is after it. It returns 110689 when no row matches. Example: with rows
     * [0, 2000) and [2000, 4000), 2000 returns 1 and 4000 returns 110689.
     */
    public int getSongIndex(int currentDuration) {
        int inc = 110689;
        for (int i = 0;i<Text.size();i++){
            int ss = Text.get(i).getStartTime();
            int ff = Text.get(i).getEndTime();
            if (ss<=currentDuration && currentDuration<ff){
                inc = i;
            }
        }
        return inc;
    }

    private void setPlayerVolume(MediaPlayer mplayer, int volume) {
        // scala logaritmica per il volume del MediaPlayer
        final float newVolume = 1 - (float)(Math.log(maxVolume + 1 - volume) / Math.log(maxVolume + 1));
        mplayer.setVolume(newVolume, newVolume);
    }

    /**
     * Runs once both players are prepared. The song bar's maximum is the base duration in ms, so
     * the position can be used as its progress directly. Both volume bars start at maxVolume,
     * which setPlayerVolume would map to a gain of 1.
     */
    private void setSeekBar() {
        if (seekBarPlayer != null) {
            seekBarPlayer.setMax(playerBase.getDuration());
            seekBarPlayer.setProgress(0);
            seekBarPlayer.setOnSeekBarChangeListener(seekBarChangeListener);
        }

        if (seekBarBase != null) {
            seekBarBase.setMax(maxVolume);
            seekBarBase.setProgress(maxVolume);
            seekBarBase.setOnSeekBarChangeListener(seekBarChangeListenerBase);
        }

        if (seekBarVoice != null) {
            seekBarVoice.setMax(maxVolume);
            seekBarVoice.setProgress(maxVolume);
            seekBarVoice.setOnSeekBarChangeListener(seekBarChangeListenerVoice);
        }

        if (playerPlayText != null) {
            playerPlayText.setText(Utility.getTimeString(playerBase.getCurrentPosition()));
        }

        if (playerTotalText != null) {
            playerTotalText.setText(Utility.getTimeString(playerBase.getDuration()));
        }
    }

    private void callDialogError() {
        // Releases the recorder and players before showing the dialog, so nothing keeps playing or
        // recording behind it.
        releaseRecorder();
        releasePlayer();
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.OPERATIONERROR);
        dialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the activity. The listener returns true for every key, so no key
                // closes the dialog in any other way.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        break;
                }
                return true;
            }
        });
        dialog.show(getSupportFragmentManager(), "error_dialog");
    }

    /**
     * Rebuilt on every check, so it lists only the permissions still missing at that moment.
     */
    ArrayList<String> permissionToCheck = new ArrayList<>();

    /**
     * When all four permissions are already granted, setup continues synchronously. Otherwise the
     * missing ones are requested with Utility.PERMISSIONS, and setup resumes in
     * onRequestPermissionsResult.
     */
    private void checkForPermissions() {
        permissionToCheck.clear();
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionToCheck.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionToCheck.add(Manifest.permission.RECORD_AUDIO);
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionToCheck.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionToCheck.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionToCheck.size() == 0) {
            //se i permessi richiesti sono tutti ok procedo subito con il codice richiesto
            MyLog.d(TAG, "I permessi sono ok percui proseguo.");
            doAfterPermissionCheck();
        } else {
            ActivityCompat.requestPermissions(this,permissionToCheck.toArray(new String[permissionToCheck.size()]), Utility.PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            MyLog.d(TAG, "Controllo le richieste ai permessi");
            boolean isHandled = false;
            boolean isGranted = false;
            switch (requestCode) {
                case Utility.PERMISSIONS: {
                    isGranted = true;
                    isHandled = true;
                    for (String permission: permissions) {
                        // Each requested permission is checked again rather than reading
                        // grantResults. One permission still denied finishes the activity. An
                        // empty permissions array leaves isGranted true.
                        if ((ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)) {
                            isGranted = false;
                        }
                    }
                    break;
                }
            }
            if (isHandled) {
                if (isGranted) {
                    MyLog.d(TAG, "Permessi ok. Continuo");
                    doAfterPermissionCheck();
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Errore durante il controllo dei permessi", e);
        }
    }

    /*EVENTI CALLBACK*/
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes made by the user seek. Both players move to the same position in ms,
            // and the time label follows the base player.
            if (fromUser) {
                playerBase.seekTo(progress);
                playerVoice.seekTo(progress);
                playerPlayText.setText(Utility.getTimeString(playerBase.getCurrentPosition()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // seek start
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seek stop
        }
    };

    /**
     * Only user drags change the base gain, so setProgress in setSeekBar does not alter the volume
     * set in playerPreparedListener.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListenerBase = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                setPlayerVolume(playerBase, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // start base sound seek
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // stop base sound seek
        }
    };

    /**
     * Same as the base listener, applied to the voice player.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListenerVoice = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                setPlayerVolume(playerVoice, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // start voice seek
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // stop voice seek
        }
    };

    /**
     * Handles the four options of the done dialog. 0 opens the playback screen with the file and
     * finishes this activity. 1 opens the trim screen, unless the name contains ".mov", in which
     * case an alert is shown instead. 2 shares the file. 3 closes the dialog. Any other value does
     * nothing.
     */
    private VideoDoneDialogFragment.VideoDoneClickListener dialogVideoDoneListener = new VideoDoneDialogFragment.VideoDoneClickListener() {
        @Override
        public void onClick(int option) {
            switch (option) {
                case 0:
                    Intent t = new Intent(RegisterSongActivity.this, PlayVideoActivity.class);
                    t.putExtra("file_video", RegisterSongActivity.this.filename);
                    RegisterSongActivity.this.startActivity(t);
                    RegisterSongActivity.this.finish();
                    videoDoneDialogFragment.dismiss();
                    break;
                case 1:
                    if (!RegisterSongActivity.this.filename.contains(".mov")) {
                        Intent i = new Intent(RegisterSongActivity.this, TrimVideoActivity.class);
                        i.putExtra("file_video", RegisterSongActivity.this.filename);
                        RegisterSongActivity.this.startActivity(i);
                    } else {
                        AlertDialogFragment alert = AlertDialogFragment.newInstance(AlertDialogFragment.FILECOMPATNOEDIT);
                        alert.show(getSupportFragmentManager(), "no_video_edit_dialog");
                    }
                    break;
                case 2:
                    shareVideoOnFacebook(RegisterSongActivity.this.filename);
                    break;
                case 3:
                    videoDoneDialogFragment.dismiss();
                    break;
            }
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Falls back to camera 0 when there is no front-facing camera.
                int frontCameraId = getFrontCameraId();
                if (frontCameraId == -1) {
                    cameraId = 0;
                } else {
                    cameraId = frontCameraId;
                }
                // If the camera cannot be opened, the error dialog is shown and the method
                // returns, so the parameter setup below never runs without a camera.
                mCamera = Camera.open(cameraId);
                setCameraRotation();
                MyLog.d(TAG, "aperta camera con id: "+cameraId);
            } catch (Exception e) {
                MyLog.e(TAG, "erore in apertura camera", e);
                callDialogError();
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // Failures while setting parameters are only logged. The preview still starts in
            // surfaceChanged.
            try {
                parameters.set("cam_mode", 1);
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                    MyLog.d(TAG, "Il device dispone della modalità autofocus. Procedo a identificare il focus corretto da usare");
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    // Prefers continuous-picture focus, then auto focus. When neither is
                    // supported, the camera's default focus mode is left in place.
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        MyLog.d(TAG, "Impostata modalità: FOCUS_MODE_CONTINUOUS_PICTURE");
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        MyLog.d(TAG, "Impostata modalità: FOCUS_MODE_AUTO");
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                } else {
                    MyLog.d(TAG, "Il device non dispone della modalità autofocus");
                }
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                MyLog.e(TAG, "errore durante il tentativo di impostare i parametri della camera", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                MyLog.d(TAG, "Surface changed event");
                // Stops a running preview before recomputing the rotation and attaching the
                // preview surface again. This runs on every surface change.
                if(mPreviewRunning){
                    mCamera.stopPreview();
                }
                setCameraRotation();
                mCamera.setPreviewDisplay(RegisterSongActivity.this.holder);
                mCamera.startPreview();
                mPreviewRunning = true;
            } catch (Exception e) {
                MyLog.e(TAG, "errore durante il surfaceChanged", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // On surface loss the take is stopped, as with the stop button, and the camera is
                // released; surfaceCreated opens it again. Recorder and players are kept for the
                // next play and released in onDestroy. Stopping comes first because the recorder
                // holds the unlocked camera.
                stopPlayer();
                mCamera.stopPreview();
                mPreviewRunning = false;
                mCamera.release();
            } catch (Exception ex) {
                MyLog.e(TAG, "Errore durante il rilascio della camera su surfaceDestroyed", ex);
            }
        }
    };

    private MediaPlayer.OnPreparedListener playerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Counts prepared players. The shared setup runs once both have reported, on the
            // second call, and again after releasePlayer resets the count.
            playersPrepared++;
            if (playersPrepared>=2) {
                MyLog.d(TAG, "la preparazione dei due player è completata");
                // ce l'abbiamo fatta finora non abbiamo avuto errori allora procediamo
                playerBase.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerVoice.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerBase.setVolume(1.5f, 1.5f);
                playerVoice.setVolume(1.5f, 1.5f);
                setSeekBar();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // file terminato
            stopPlayer();
        }
    };

    /**
     * Runs on the main handler and draws the lyric lines for the base player's current position.
     * It keeps the next row to show while no row is active, and how many characters of the current
     * line are highlighted. stopPlayer replaces it with a new instance, which resets this state
     * for the next take.
     */
    private class CantatuManager implements Runnable {
        int attualeIndice = 0;
        int tempSyllaba = 0;
        int r = 0;
        int temporaneoTempSyllaba;
        String verificaPos;

        CantatuManager(){
            this.attualeIndice = 0;
            this.tempSyllaba = 0;
            this.temporaneoTempSyllaba = 0;
            this.verificaPos = "";
        }

        @Override
        public void run() {
            float endTime, startTime;
            int intero;
            // The lyrics follow the base player's position, not the voice player's.
            int a = playerBase.getCurrentPosition();
            r = getSongIndex(a);
            index = r;
            // While a row is active, it shows that row as the current line, up to three following
            // rows, and the row before it.
            if (r != 110689 && r < Text.size()) {
                karaokeNow.setText(Text.get(r).getData(), TextView.BufferType.SPANNABLE);
                tempSyllaba = 0;
                if (r < Text.size()-1) {
                    karaokeAfterOne.setText(Text.get(r+1).getData());
                    if (r < Text.size()) {
                        attualeIndice = r + 1;
                    }
                    if (r<Text.size()-2) {
                        karaokeAfterTwo.setText(Text.get(r+2).getData());
                    } else {
                        karaokeAfterTwo.setText("");
                    }

                    if (r<Text.size()-3) {
                        karaokeAfterThree.setText(Text.get(r+3).getData());
                    } else {
                        karaokeAfterThree.setText("");
                    }
                } else {
                    // r>=Text.size()-1
                    karaokeAfterOne.setText("");
                }
                if (r>0) {
                    karaokeBefore.setText(Text.get(r-1).getData());
                } else {
                    karaokeBefore.setText("");
                }
            } else {
                // nessuna riga attiva: mostra il testo a partire da attualeIndice
                if (attualeIndice < Text.size()-1 && attualeIndice >1) {
                    karaokeBefore.setText(Text.get(attualeIndice-1).getData());
                    karaokeNow.setText(Text.get(attualeIndice).getData(), TextView.BufferType.SPANNABLE);
                    karaokeAfterOne.setText(Text.get(attualeIndice+1).getData());
                    if (attualeIndice<Text.size()-2) {
                        karaokeAfterTwo.setText(Text.get(attualeIndice+2).getData());
                    } else {
                        karaokeAfterTwo.setText("");
                    }

                    if (attualeIndice<Text.size()-3) {
                        karaokeAfterThree.setText(Text.get(attualeIndice+3).getData());
                    } else {
                        karaokeAfterThree.setText("");
                    }
                } else {
                    // Covers attualeIndice 0 or 1 and the last rows. Each following row that is
                    // out of range is shown as empty, and the previous-row line is left unchanged.
                    karaokeNow.setText(Text.get(attualeIndice).getData(), TextView.BufferType.SPANNABLE);
                    try {
                        karaokeAfterOne.setText(Text.get(attualeIndice+1).getData());
                    } catch (Exception e) {
                        karaokeAfterOne.setText("");
                    }
                    try {
                        karaokeAfterTwo.setText(Text.get(attualeIndice+2).getData());
                    } catch (Exception e) {
                        karaokeAfterTwo.setText("");
                    }
                    try {
                        karaokeAfterThree.setText(Text.get(attualeIndice+3).getData());
                    } catch (Exception e) {
                        karaokeAfterThree.setText("");
                    }
                }
            }
            // The current line was set as SPANNABLE earlier in this tick, so this cast succeeds
            // and the span below colours only this tick's text.
            Spannable s = (Spannable) karaokeNow.getText();
            if (r!=110689) {
                // Finds the syllable playing at this time within row r. The value 110689 means no
                // syllable matched.
                int sindex = Text.get(r).getSyllableIndex(a, index);
                if (sindex != 110689 && sindex < Text.get(r).getVector().size()) {
                    Syllable m = Text.get(r).getVector().get(sindex);
                    // Adds up the lengths of the syllables before the current one to get its
                    // starting character offset. tempSyllaba was reset to 0 for the active row in
                    // this tick.
                    for (int j = 0;j<sindex;j++){
                        // somma le lunghezze delle sillabe precedenti
                        tempSyllaba = tempSyllaba + Text.get(r).getVector().get(j).getData().length();
                    }
                    endTime = m.getEndTime();
                    startTime = m.getStartTime();
                    // Computes the elapsed fraction of the syllable. Example: a syllable "can"
                    // from 1000 to 1300 ms at a = 1150 gives perc = 0.5, and ceil(0.5 × 3) = 2.
                    // With 4 characters before it, the first 6 characters turn red.
                    float perc = (float)(a - m.getStartTime()) / (endTime-startTime);
                    if (perc>=0) {
                        intero = (int) Math.ceil(perc * ((float) m.getData().length()));
                        tempSyllaba = tempSyllaba + intero;
                        if (tempSyllaba<0) {
                            tempSyllaba = 0;
                        }

                        // When the count is longer than the line, the last valid count is used,
                        // which keeps the span end within the text.
                        if (tempSyllaba>s.length()) {
                            tempSyllaba = temporaneoTempSyllaba;
                        }
                        try {
                            // Colours the line red from its start up to the count and remembers
                            // that count for the fallbacks below.
                            s.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, tempSyllaba, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            temporaneoTempSyllaba = tempSyllaba;
                        } catch (Exception e) {
                            MyLog.e(TAG, "Errore in CantatuManager Run", e);
                        }
                    } else {
                        try {
                            // Before the syllable's start time (negative perc), the previous
                            // highlight length is kept.
                            s.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, temporaneoTempSyllaba, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            MyLog.e(TAG, "Errore in CantatuManager Run", e);
                        }
                    }
                } else {
                    // When no syllable matches, the last highlight length is applied again.
                    s.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, temporaneoTempSyllaba, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The seek bar and time label follow the base player. The runnable then reposts itself
            // every 10 ms until it is removed in pausePlayer or stopPlayer.
            seekBarPlayer.setProgress(playerBase.getCurrentPosition());
            playerPlayText.setText(Utility.getTimeString(playerBase.getCurrentPosition()));
            handler.postDelayed(this, 10);
        }
    }
}
