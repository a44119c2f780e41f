/*
 * Callbacks through which VideoProcessing reports ffmpeg results and missing device support.
 */
package com.sybenia.cantatu.utils;

public interface VideoProcessingListener {
    void onVideoProcessingComplete(String outputPath, String outputFileName);
    void onVideoProcessingError();
    void onVideoFfmpegNotSupported();
}
