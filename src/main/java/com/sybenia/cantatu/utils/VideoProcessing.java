/*
 * Runs ffmpeg commands on recorded videos through the FFmpeg library wrapper and reports the
 * outcome to one VideoProcessingListener. instance returns a lazily created shared object, though
 * the public constructor can also build separate ones. initFfmpeg loads the binary that executeCmd
 * later runs, and the listener should be set before either call, because both report to it.
 * executeCmd parses the source name with Utility.getRegistrationModelFromFile, builds the output
 * name with Utility.getNameForVideo and passes the effect arguments from Utility.getVideoEffects
 * to ffmpeg. Results arrive asynchronously through the response handlers and go to whichever
 * listener is set at that moment.
 */
package com.sybenia.cantatu.utils;

import android.content.Context;

import com.sybenia.cantatu.models.MCantatuRegistration;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

public class VideoProcessing {

    private static final String TAG = "VideoProcessing";

    //Singleton
    private static VideoProcessing videoProcessing;

    private FFmpeg ffmpeg;
    /**
     * One listener is shared by every caller of the singleton; setting a new one replaces the old,
     * so callbacks from a running command reach whoever set it last.
     */
    private VideoProcessingListener videoProcessingListener;

    //Costruttore
    public VideoProcessing(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
    }

    public void setVideoProcessingListener(VideoProcessingListener listener) {
        videoProcessingListener = listener;
    }

    public static VideoProcessing instance(Context context) {
        // Not synchronized; only the first context passed is kept, and later calls ignore their
        // context.
        if (videoProcessing == null) {
            videoProcessing = new VideoProcessing(context);
        }
        return videoProcessing;
    }

    public void initFfmpeg() {
        try {
            // Loading is asynchronous; a failure reported through this handler is only logged and
            // never reaches the listener.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    MyLog.d(TAG, "FFmpeg start");
                }

                @Override
                public void onFailure() {
                    MyLog.d(TAG, "FFmpeg failure");
                }

                @Override
                public void onSuccess() {
                    MyLog.d(TAG, "FFmpeg success");
                }

                @Override
                public void onFinish() {
                    MyLog.d(TAG, "FFmpeg onFinish");
                }

            });

        } catch (FFmpegNotSupportedException e) {
            // handle if FFmpeg is not supported by device
            MyLog.e(TAG, "FFmpeg non è supportato dal dispositivo in uso!", e);

            // Only this synchronous not-supported case notifies the listener, so a listener set
            // after initFfmpeg misses it.
            if (videoProcessingListener != null) {
                videoProcessingListener.onVideoFfmpegNotSupported();
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Eccezione nel costruttore", e);
        }
    }

    public void executeCmd(String videoeffectText, String videoeffectCmd, String fileName) {

        try {
            // A null or empty command, such as the no-effect entry, is reported as an error
            // without running ffmpeg.
            if (videoeffectCmd == null || videoeffectCmd.isEmpty()) {
                if (videoProcessingListener != null) {
                    videoProcessingListener.onVideoProcessingError();
                }
            } else {
                MCantatuRegistration videoRegistration = Utility.getRegistrationModelFromFile(fileName);
                // A name not in song_artist_timestamp form parses to null and ends here with an
                // error callback.
                if (videoRegistration == null) {
                    if (videoProcessingListener != null) {
                        videoProcessingListener.onVideoProcessingError();
                    }
                } else {
                    String inputVideo = Utility.getPathForVideo() + fileName;
                    // The effect label goes into the song part, so 'My Song' by 'Band' with
                    // 'Gamma' becomes 'My-Song-(Gamma)_Band_<millis>.mp4' in the same folder as
                    // the input.
                    String outputFileName = Utility.getNameForVideo(videoRegistration.songname + " (" + videoeffectText + ")", videoRegistration.artist);
                    final String outputVideo = Utility.getPathForVideo() + outputFileName;

                    File outputFileToScan = new File(outputVideo);

                    // An empty output file is created first; '-y' in the command lets ffmpeg
                    // overwrite it, and a failure to create it is only logged.
                    if (!outputFileToScan.exists()) {
                        try {
                            outputFileToScan.createNewFile();
                        } catch (Exception e) {
                            MyLog.e(TAG, "Errore durante la creazione del file", e);
                        }
                    }

                    final String finalOutputFileName = outputFileName;

                    // The arguments come from splitting on single spaces, so neither path nor any
                    // effect argument may contain a space.
                    String command = "-y -i " + inputVideo + " " + videoeffectCmd + " -threads 0 " + outputVideo;
                    MyLog.d(TAG, "command = " + command);

                    ffmpeg.execute(command.split(" "), new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onStart() {
                            MyLog.d(TAG, "Messaggio start");
                        }

                        @Override
                        public void onProgress(String message) {
                            MyLog.d(TAG, "Messaggio progresso: " + message);
                        }

                        @Override
                        public void onFailure(String message) {
                            MyLog.d(TAG, "Messaggio fallito: " + message);

                            if (videoProcessingListener != null) {
                                videoProcessingListener.onVideoProcessingError();
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            MyLog.d(TAG, "Messaggio successo: " + message);
                            if (videoProcessingListener != null) {
                                // Passes both the full output path and the bare file name.
                                videoProcessingListener.onVideoProcessingComplete(outputVideo, finalOutputFileName);
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            MyLog.e(TAG, "Altro comando FFmpeg in esecuzione", e);

            // Only one ffmpeg command can run at a time; starting another while one is active ends
            // here with an error callback.
            if (videoProcessingListener != null) {
                videoProcessingListener.onVideoProcessingError();
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Errore durante l'esecuzione del comando FFmpeg", e);

            if (videoProcessingListener != null) {
                videoProcessingListener.onVideoProcessingError();
            }
        }
    }

}
