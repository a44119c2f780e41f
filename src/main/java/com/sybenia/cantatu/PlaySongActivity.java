/*
 * Plays a downloaded song as two synchronized MediaPlayer tracks, a base and a voice, and shows
 * its lyrics karaoke-style while it plays. onCreate reads the user's colour from shared
 * preferences to pick the theme, unwraps the download descriptor, prepares both players from files
 * under the app's downloads folder, parses the lyrics CSV into rows and wires the buttons. When
 * both players report prepared, the seek bars are set up and playback starts: the voice starts at
 * once and the base starts 500 ms later from a Timer. A CantatuManager runnable then polls the
 * base position on the main Handler every 10 ms, shows the current lyric row with its neighbours
 * and colours its sung part red. Pause, stop, back and the lifecycle callbacks cancel the timer
 * and the handler loop, and stop also rewinds both tracks and clears the lyrics.
 */
package com.sybenia.cantatu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.parceler.Parcels;

public class PlaySongActivity extends AppCompatActivity {
    private static final String TAG = "PlaySongActivity";
    private String PATH;
    private MCantatuDownload songFiles = null;
    /**
     * Both players are static, so they are shared by every instance of this activity rather than
     * owned by one.
     */
    private static MediaPlayer playerBase;
    private static MediaPlayer playerVoice;
    /**
     * Counts onPrepared callbacks from the shared listener; setup and playback begin when it
     * reaches 2. releasePlayer resets it to 0.
     */
    private int playersPrepared = 0;
    private SeekBar seekBarPlayer = null;
    private SeekBar seekBarBase = null;
    private SeekBar seekBarVoice = null;

    private TextView playerPlayText;
    private TextView playerTotalText;

//-----------------
	/*GESTIONE TESTI*/
//-----------------

    private TextView karaokeBefore;
    private TextView karaokeNow;
    private TextView karaokeAfterOne;
    private TextView karaokeAfterTwo;
    private TextView karaokeAfterThree;
    /**
     * Set by CantatuManager to the row matching the current position and passed to
     * getSyllableIndex.
     */
    private int index=0;
    /**
     * Lyric rows parsed from the CSV, in file order; each row has a start and end time in ms, its
     * text and its syllables.
     */
    private Vector<SongRow> Text;

    /*Variable and Object for setting the Karaoke and the seekbar*/
    private Handler handler=new Handler();
    /**
     * stopPlayer replaces this with a fresh instance, so the remembered row and highlight length
     * start again from zero after a stop.
     */
    private CantatuManager runnable=new CantatuManager();
    // Starts the base 500 ms after the voice; pause and stop cancel it.
    private Timer baseTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored user info is JSON; when the key is missing, userInfo stays null and the
        // default theme and background are kept.
        SharedPreferences sharedPreferences = getSharedPreferences("cantatu_shared_preferences", MODE_PRIVATE);
        String userInfoStringSerialized = sharedPreferences.getString("userinfo", null);
        ApiUser userInfo = null;
        if (userInfoStringSerialized != null) {
            userInfo = JsonConverter.deserialize(userInfoStringSerialized, ApiUser.class);
        }
        if (userInfo != null) {
            // setTheme runs before setContentView so that the inflated views use the user's theme.
            MyLog.d(TAG, "Colore app: " + userInfo.color);
            // imposto il tema in base al colore dell'utente
            setTheme(Utility.getThemeColor(userInfo.color));
        }

        setContentView(R.layout.activity_play_song);
        if (userInfo != null) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.actPlaySongContainerPlayer);
            if (layout != null) {
                layout.setBackgroundResource(Utility.getInterfaceColor(userInfo.color));
            }
        }
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Base folder for downloaded files; the base, voice and text names from songFiles are
        // appended to it.
        PATH = this.getFilesDir().getPath() + File.separator + "downloads" + File.separator;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();
        if (intent.hasExtra("song_files")) {
            // Recupero il parcelable del download preparato
            songFiles = Parcels.unwrap(intent.getParcelableExtra("song_files"));
        } else {
            // No dati download da riprodurre
            finish();
        }

        if (intent.hasExtra("song_title")) {
            // Titolo da mostrare sulla toolbar
            toolbarTitleView.setText(intent.getStringExtra("song_title"));
        }

        // All player, lyric and view setup shares this one try, so an exception at any step is
        // logged and every step after it is skipped, including the button listeners.
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The music stream's maximum becomes the maximum of both volume bars and the scale of
            // setPlayerVolume.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            MyLog.d(TAG, "path player: " + PATH + songFiles.base);
            playerBase = new MediaPlayer();
            playerVoice = new MediaPlayer();
            // Only the base player holds a wake lock, which keeps the screen awake while it plays.
            playerBase.setWakeMode(this, PowerManager.FULL_WAKE_LOCK);
            // Both players share one prepared listener so the counter can reach 2, and the
            // listeners are attached before preparePlayer runs.
            playerBase.setOnPreparedListener(playerPreparedListener);
            playerVoice.setOnPreparedListener(playerPreparedListener);
            playerBase.setOnCompletionListener(completionListener);
            playerVoice.setOnCompletionListener(completionListener);
            preparePlayer(playerBase, PATH + songFiles.base);
            preparePlayer(playerVoice, PATH + songFiles.voice);

            Text = new ParserCsv().CreoVettore(PATH + songFiles.text);

            //-----------------
            /*GESTIONE TESTI*/
            //-----------------
            seekBarPlayer = (SeekBar) findViewById(R.id.actPlaySongSeekBarSong);
            seekBarBase = (SeekBar) findViewById(R.id.actPlaySongSeekBaseVolume);
            seekBarVoice = (SeekBar) findViewById(R.id.actPlaySongSeekVoiceVolume);

            playerPlayText = (TextView) findViewById(R.id.actPlaySongPlayerPlayTime);
            playerTotalText = (TextView) findViewById(R.id.actPlaySongPlayerTotalTime);

            karaokeBefore = (TextView) this.findViewById(R.id.actPlaySongKaraokeTxt1);
            karaokeNow = (TextView) this.findViewById(R.id.actPlaySongKaraokeTxt2);
            karaokeAfterOne = (TextView) this.findViewById(R.id.actPlaySongKaraokeTxt3);
            karaokeAfterTwo = (TextView) this.findViewById(R.id.actPlaySongKaraokeTxt4);
            karaokeAfterThree = (TextView) this.findViewById(R.id.actPlaySongKaraokeTxt5);

            // karaokeNow uses a SPANNABLE buffer because CantatuManager casts its text to
            // Spannable to colour it.
            karaokeBefore.setText("");
            karaokeAfterOne.setText("");
            karaokeAfterTwo.setText("");
            karaokeAfterThree.setText("");
            karaokeNow.setText("", TextView.BufferType.SPANNABLE);

            ImageView pause = (ImageView) this.findViewById(R.id.actPlaySongPlayerPause);
            ImageView stop = (ImageView) this.findViewById(R.id.actPlaySongPlayerStop);
            ImageView play = (ImageView) this.findViewById(R.id.actPlaySongPlayerPlay);
            ImageView volumeBase = (ImageView) this.findViewById(R.id.actPlaySongPlayerShowVolumeBase);
            ImageView volumeVoice = (ImageView) this.findViewById(R.id.actPlaySongPlayerShowVolumeVoice);

            if (pause != null) {
                pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        pausePlayer();
                    }
                });
            }

            if (stop != null) {
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        stopPlayer();
                    }
                });
            }

            if (play != null) {
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        playPlayer();
                    }
                });
            }

            if (volumeBase != null) {
                volumeBase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Each volume icon switches its bar between GONE and VISIBLE; a bar that
                        // is INVISIBLE is left as it is.
                        if (seekBarBase != null) {
                            if (seekBarBase.getVisibility() == View.GONE) {
                                seekBarBase.setVisibility(View.VISIBLE);
                            } else if (seekBarBase.getVisibility() == View.VISIBLE) {
                                seekBarBase.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            if (volumeVoice != null) {
                volumeVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (seekBarVoice != null) {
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
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow follows the same path as back, so playback is stopped and
            // both players are released.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Stopping first cancels the delayed base start and the lyrics loop before the players are
        // released.
        stopPlayer();
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses both tracks and freezes the lyrics; onResume calls playPlayer
        // to continue from the same position.
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playPlayer();
    }

    /**
     * Prepares synchronously from a file descriptor. If the file is missing, nothing is prepared
     * and only a log line is written, and any exception is caught and logged, so the caller never
     * sees a failure.
     */
    private void preparePlayer(MediaPlayer mp, String sound) {
        try {
            FileInputStream fds;
            File file = new File(sound);
            if (file.exists() == true) {
                fds = new FileInputStream(file);
                try {
                    mp.setDataSource(fds.getFD());
                    mp.prepare();
                } finally {
                    // The stream is closed whether prepare succeeds or throws.
                    fds.close();
                }
            } else {
                MyLog.d(TAG, "il file non esiste");
            }
        } catch (Exception e) {
            MyLog.e(TAG, "errore durante la preparazione del player", e);
        }
    }

    /**
     * Starts the voice at once and the base 500 ms later, then starts the lyrics loop. Each start
     * is guarded by isPlaying, so a track that is already playing is not restarted.
     */
    private void playPlayer() {
        try {

            if (playerVoice != null) {
                if (playerVoice.isPlaying() == false)
                    playerVoice.start();
            }
            // la base parte in ritardo di mezzo secondo rispetto alla voce
            if (baseTimer != null)
                baseTimer.cancel();
            // A new Timer is needed each time, because a cancelled Timer cannot schedule again.
            baseTimer = new Timer();
            baseTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            if (playerBase != null) {
                                if (playerBase.isPlaying() == false) {
                                    // This runs on the Timer's background thread. Seeking the base
                                    // 500 ms ahead lines it up with the voice: from 0, the voice
                                    // is near 500 when the base starts at 500.
                                    playerBase.seekTo(playerBase.getCurrentPosition() + 500);
                                    playerBase.start();
                                }
                            }
                        }
                    },
                    500
            );

            // The first lyrics tick comes after 15 ms; CantatuManager then posts itself again
            // every 10 ms.
            handler.postDelayed(runnable, 15);

        } catch (Exception e) {
            MyLog.e(TAG, "Errore durante il play player", e);

        }

    }

    /**
     * The counter is reset so that preparing new players would need two prepared callbacks again
     * before playback starts.
     */
    private void releasePlayer() {
        playersPrepared = 0;

        if (playerVoice != null)
            playerVoice.release();
        if (playerBase != null)
            playerBase.release();

    }

    /**
     * Rewinds both tracks to 0 and resets the lyrics view and the elapsed-time label.
     */
    private void stopPlayer() {
        // The timer is cancelled first so that a pending delayed start cannot restart the base
        // after the rewind.
        if (baseTimer != null)
            baseTimer.cancel();
        try {
            if (playerVoice != null) {
                playerVoice.pause();
                playerVoice.seekTo(0);
                seekBarPlayer.setProgress(0);
            }
            if (playerBase != null) {
                playerBase.pause();
                playerBase.seekTo(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        handler.removeCallbacks(runnable);

        // Together with removeCallbacks, a new runnable drops the old row and highlight state, so
        // the next play starts clean.
        runnable = new CantatuManager();

        if (karaokeNow != null)
            karaokeNow.setText("");
        if (karaokeBefore != null)
            karaokeBefore.setText("");
        if (karaokeAfterOne != null)
            karaokeAfterOne.setText("");
        if (karaokeAfterTwo != null)
            karaokeAfterTwo.setText("");
        if (karaokeAfterThree != null)
            karaokeAfterThree.setText("");
        if (playerPlayText != null) {
            playerPlayText.setText("00:00");
        }
    }

    /**
     * Keeps the current positions, so playPlayer resumes from them. Removing the callbacks stops
     * lyric updates until the next play.
     */
    private void pausePlayer() {
        if (baseTimer != null)
            baseTimer.cancel();

        try {
            if (playerVoice != null) {
                if (playerVoice.isPlaying())
                    playerVoice.pause();
            }
            if (playerBase != null) {
                if (playerBase.isPlaying())
                    playerBase.pause();
            }

            handler.removeCallbacks(runnable);

        } catch (Exception e) {
            MyLog.e(TAG, "Errore durante pause player", e);

        }
    }

    /**
     * Locks the orientation to the current display rotation: 0 gives portrait, 90 landscape, 180
     * reverse portrait, and any other value (270) reverse landscape.
     */
    private void blockOrientationScreen() {
        this.getRequestedOrientation();
        int newOrientation = 0;
        switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }

        this.setRequestedOrientation(newOrientation);
    }

    private void unblockOrientationScreen() {
        // UNSPECIFIED hands the orientation choice back to the system.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Set in onCreate from the music stream's maximum. It is the maximum of both volume bars and
     * the scale of the logarithmic gain.
     */
    private int maxVolume;

    // volume su scala logaritmica
    private void setPlayerVolume(MediaPlayer mediaPlayer, int progress) {
        // Progress maps onto a logarithmic gain. With maxVolume 15, progress 0 gives log 16 / log
        // 16 = 1, so volume 0. Progress 10 gives 1 - log 6 / log 16 ≈ 0.35, and progress 15 gives
        // 1 - 0 = 1.
        float volume = 1 - (float) (Math.log(maxVolume + 1 - progress) / Math.log(maxVolume + 1));
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Handles the position bar. Only changes made by the user seek; changes from setProgress in
     * the lyrics loop are ignored because fromUser is false there.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Both tracks seek to the same millisecond, because the bar's maximum is the base
                // duration in ms.
                playerBase.seekTo(progress);
                playerVoice.seekTo(progress);
                playerPlayText.setText(Utility.getTimeString(playerBase.getCurrentPosition()));
            }
        }
    };

    /**
     * Applies the base volume bar to the base player through the logarithmic mapping.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListenerBase = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                setPlayerVolume(playerBase, progress);
            }
        }
    };

    /**
     * Applies the voice volume bar to the voice player through the same mapping.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListenerVoice = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                setPlayerVolume(playerVoice, progress);
            }
        }
    };


    /**
     * Called once both players are prepared, since it reads the base duration and position.
     */
    private void setSeekBar() {
        if (seekBarPlayer != null) {
            // With the maximum set to the base duration in ms, progress maps directly to a
            // playback position.
            seekBarPlayer.setMax(playerBase.getDuration());
            seekBarPlayer.setProgress(0);
            seekBarPlayer.setOnSeekBarChangeListener(seekBarChangeListener);
        }
        if (seekBarBase != null) {
            seekBarBase.setMax(maxVolume);
            // The volume bars start full: progress equal to maxVolume gives a gain of 1 in
            // setPlayerVolume.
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

    private MediaPlayer.OnPreparedListener playerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playersPrepared++;
            // The check uses >= rather than ==, so any extra prepared callback runs the setup and
            // playPlayer again.
            if (playersPrepared >= 2) {
                MyLog.d(TAG, "la preparazione dei due player \u00e8 completata");
                playerBase.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerVoice.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerBase.setVolume(1.5f, 1.5f);
                playerVoice.setVolume(1.5f, 1.5f);
                setSeekBar();
                playPlayer();
            }
        }
    };

    /**
     * Scans every row for the half-open interval start <= i < end. When rows overlap, the last
     * matching row wins; when none matches, the not-found value 110689 is returned. For example,
     * with rows [0,2000) and [2000,4000), time 2000 gives index 1.
     */
    public int getSongIndex(int i) {
        int risp = 110689;

        for (int j = 0; j < Text.size(); j++) {
            if (Text.get(j).getStartTime() <= i && i < Text.get(j).getEndTime())
                risp = j;
        }

        return risp;
    }

    /**
     * When either track finishes, both are stopped and rewound.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopPlayer();
        }
    };

    /**
     * The lyrics loop. attualeIndice remembers the row after the last matched one, used while the
     * position falls between rows. tempSyllaba is the number of characters to colour, and
     * temporaneoTempSyllaba is the last length that was coloured successfully.
     */
    private class CantatuManager implements Runnable {
        int attualeIndice = 0;
        int tempSyllaba = 0;
        int temporaneoTempSyllaba, r = 0;

        String verificaPos = "";

        @Override
        public void run() {
            // The base player's position is the clock for the lyrics, even though the voice starts
            // 500 ms earlier.
            int time = playerBase.getCurrentPosition();

            r = getSongIndex(time);
            index = r;
            // Inside a row: that row becomes the current line, up to three following rows and one
            // previous row fill the other slots, and empty strings are used past either end.
            if (r != 110689 && r < Text.size()) {
                karaokeNow.setText(Text.get(r).getData(), TextView.BufferType.SPANNABLE);
                tempSyllaba = 0;

                if (r < Text.size() - 1) {
                    karaokeAfterOne.setText(Text.get(r + 1).getData());

                    if (r < Text.size()) {
                        // Remembers the next row, so that in the gap after this row the upcoming
                        // line is already shown as current.
                        attualeIndice = r + 1;
                    }

                    if (r < Text.size() - 2)
                        karaokeAfterTwo.setText(Text.get(r + 2).getData());
                    else
                        karaokeAfterTwo.setText("");
                    if (r < Text.size() - 3)
                        karaokeAfterThree.setText(Text.get(r + 3).getData());
                    else
                        karaokeAfterThree.setText("");
                } else {
                    karaokeAfterOne.setText("");
                }


                if (r > 0)
                    karaokeBefore.setText(Text.get(r - 1).getData());
                else
                    karaokeBefore.setText("");
            } else if (attualeIndice != Text.size() - 1 && attualeIndice > 1) {
                karaokeBefore.setText(Text.get(attualeIndice - 1).getData());
                karaokeNow.setText(Text.get(attualeIndice).getData(), TextView.BufferType.SPANNABLE);
                karaokeAfterOne.setText(Text.get(attualeIndice + 1).getData());

                try {
                    if (attualeIndice < Text.size() - 2)
                        karaokeAfterTwo.setText(Text.get(attualeIndice + 2).getData());
                    else
                        karaokeAfterTwo.setText("");
                } catch (Exception a) {
                    a.printStackTrace();
                }
                try {
                    if (attualeIndice < Text.size() - 3)
                        karaokeAfterThree.setText(Text.get(attualeIndice + 3).getData());
                    else
                        karaokeAfterThree.setText("");
                } catch (Exception a) {
                    a.printStackTrace();
                }
            } else {
                // The remaining cases, such as before the first row when attualeIndice is still 0,
                // show that row as current; an out-of-range lookup leaves its slot empty.
                karaokeNow.setText(Text.get(attualeIndice).getData(), TextView.BufferType.SPANNABLE);
                try {
                    karaokeAfterOne.setText(Text.get(attualeIndice + 1).getData());
                } catch (Exception e) {
                    karaokeAfterOne.setText("");
                }
                try {
                    karaokeAfterTwo.setText(Text.get(attualeIndice + 2).getData());
                } catch (Exception e) {
                    karaokeAfterTwo.setText("");
                }
                try {
                    karaokeAfterThree.setText(Text.get(attualeIndice + 3).getData());
                } catch (Exception e) { //nel caso sia l'ultima riga della sezione della canzone
                    karaokeAfterThree.setText("");
                }
            }

            // Colouring applies only when a row matched. In the gap cases r is 110689, so the line
            // shows with no highlight.
            Spannable word = (Spannable) karaokeNow.getText();
            if (r != 110689) {
                // getSyllableIndex is compared with the same not-found value as getSongIndex.
                int b = Text.get(r).getSyllableIndex(time, index);
                if (b != 110689 && b < Text.get(r).getVector().size()) {
                    Syllable s = Text.get(r).getVector().get(b);    //Creo un oggetto syllaba e dentro ci mette la syllaba corretta
                    // The coloured length is the sum of the earlier syllables' lengths plus a
                    // share of the current one. For example, with "can" at 0–400 and "ta" at
                    // 400–800, time 600 gives 3 + ceil(0.5 × 2) = 4 characters.
                    for (int c = 0; c < b; c++)     //Somma le lunghezze delle sillabe precedenti
                        tempSyllaba += Text.get(r).getVector().get(c).getData().length();

                    float eT = s.getEndTime();
                    float sT = s.getStartTime();
                    float cT = time - s.getStartTime();
                    float rCT = cT / (eT - sT);

                    // rCT is negative when the time is before the syllable's start; the else
                    // branch then reapplies the last length that worked.
                    if (rCT >= 0) {
                        tempSyllaba = (int) (tempSyllaba + Math.ceil(rCT * s.getData().length()));

                        if (tempSyllaba < 0)
                            tempSyllaba = 0;

                        // A length past the end of the text would make setSpan fail, so the last
                        // length that worked is used instead.
                        if (tempSyllaba > word.length()) {
                            tempSyllaba = temporaneoTempSyllaba;
                        }
                        try {
                            // The text is set again on every tick in the row case, so this span
                            // holds only the current length and spans from earlier ticks are
                            // dropped.
                            word.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, tempSyllaba, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            temporaneoTempSyllaba = tempSyllaba;
                        }
                        catch (Exception e) {
                            MyLog.e(TAG, "Errore in CantatuManager Run", e);
                        }
                    } else {
                        try {
                            word.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, temporaneoTempSyllaba, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            MyLog.e(TAG, "Errore in CantatuManager Run", e);
                        }
                    }
                } else {
                    word.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, temporaneoTempSyllaba, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Progress is in ms, which matches the bar maximum set from the base duration.
            seekBarPlayer.setProgress(playerBase.getCurrentPosition());
            playerPlayText.setText(Utility.getTimeString(playerBase.getCurrentPosition()));

            // Reschedules itself every 10 ms; the loop ends only when pausePlayer or stopPlayer
            // removes the callbacks.
            handler.postDelayed(this, 10);
        }
    }
}
