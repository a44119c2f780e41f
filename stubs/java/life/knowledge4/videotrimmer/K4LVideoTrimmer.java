// Stand-in for k4l-video-trimmer (life.knowledge4.videotrimmer): the library is not served, so this is a
// small working replacement that cuts through the ffmpeg replacement.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Shows the video with two bars for the start and the end of the cut (at most the max duration
 * apart). Save writes the cut to the destination folder and reports it; cancel reports that.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final VideoView videoView;
    private final TextView rangeText;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final Button saveButton;

    private OnTrimVideoListener listener;
    private String destinationPath;
    private String sourcePath;
    private int durationMs;
    private int maxDurationMs = Integer.MAX_VALUE;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        videoView = new VideoView(context);
        column.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        rangeText = new TextView(context);
        column.addView(rangeText);
        startBar = new SeekBar(context);
        column.addView(startBar);
        endBar = new SeekBar(context);
        column.addView(endBar);

        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText("Annulla");
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        saveButton = new Button(context);
        saveButton.setText("Salva");
        buttons.addView(saveButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        column.addView(buttons);

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Correcting the other bar through setProgress fires this listener again for that
                // bar; the second pass finds the range already valid, so it stops there.
                keepRange(bar == startBar);
                videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        startBar.setOnSeekBarChangeListener(barListener);
        endBar.setOnSeekBarChangeListener(barListener);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelAction();
                }
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        showDuration(0);
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
        keepRange(true);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoURI(Uri uri) {
        sourcePath = uri.getPath();
        videoView.setVideoPath(sourcePath);
        showDuration(readDuration(sourcePath));
        if (durationMs == 0) {
            probeDuration();
        }
    }

    public void destroy() {
        listener = null;
        videoView.stopPlayback();
    }

    private void showDuration(int ms) {
        durationMs = ms;
        startBar.setMax(ms);
        endBar.setMax(ms);
        startBar.setProgress(0);
        endBar.setProgress(Math.min(ms, maxDurationMs));
        keepRange(true);
    }

    /** Moves the other bar so that start <= end <= start + max duration, then shows the range. */
    private void keepRange(boolean startMoved) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (startMoved) {
            if (end < start) {
                endBar.setProgress(start);
            } else if (end - start > maxDurationMs) {
                endBar.setProgress(start + maxDurationMs);
            }
        } else {
            if (start > end) {
                startBar.setProgress(end);
            } else if (end - start > maxDurationMs) {
                startBar.setProgress(end - maxDurationMs);
            }
        }
        rangeText.setText("Inizio " + time(startBar.getProgress()) + " - Fine " + time(endBar.getProgress())
                + " (durata " + time(durationMs) + ")");
    }

    private void save() {
        if (listener == null || sourcePath == null) {
            return;
        }
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // Without a destination path the cut goes beside the source video.
        File folder = new File(destinationPath != null ? destinationPath : new File(sourcePath).getParent());
        folder.mkdirs();
        final File out = new File(folder, "trimmed_" + System.currentTimeMillis() + ".mp4");
        // with the duration still unknown the whole video is copied
        String[] cmd = durationMs == 0
                ? new String[]{"-y", "-i", sourcePath, "-c", "copy", out.getAbsolutePath()}
                : new String[]{"-y", "-ss", seconds(start), "-i", sourcePath, "-t", seconds(end - start),
                "-c", "copy", out.getAbsolutePath()};
        try {
            FFmpeg.getInstance(getContext()).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    if (listener != null) {
                        listener.getResult(Uri.fromFile(out));
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getContext(), "Taglio del video non riuscito", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    saveButton.setEnabled(true);
                }
            });
            // Disabled only once execute has accepted the command; onFinish turns it back on after
            // success and failure alike.
            saveButton.setEnabled(false);
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(getContext(), "Un'altra elaborazione video è in corso, riprova", Toast.LENGTH_LONG).show();
        }
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms != null ? Integer.parseInt(ms) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /** Where the platform cannot read the duration, ffmpeg prints it when given only the input. */
    private void probeDuration() {
        try {
            // ffmpeg given an input but no output exits with an error, so the duration is read
            // from the failure text: "Duration: 00:01:05.50" gives 0*3600 + 1*60 + 5.5 = 65.5 s,
            // shown as 65500 ms; text without a match leaves the bars at zero.
            FFmpeg.getInstance(getContext()).execute(new String[]{"-i", sourcePath}, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    Matcher m = DURATION.matcher(message);
                    if (m.find()) {
                        double s = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                + Double.parseDouble(m.group(3));
                        showDuration((int) Math.round(s * 1000));
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // the duration stays unknown: save then keeps the whole video
        }
    }

    /**
     * Three decimals keep millisecond precision in the -ss and -t arguments, with a dot whatever
     * the device locale.
     */
    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /**
     * Minutes are not wrapped into hours: 3725000 ms shows as 62:05.
     */
    private static String time(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
