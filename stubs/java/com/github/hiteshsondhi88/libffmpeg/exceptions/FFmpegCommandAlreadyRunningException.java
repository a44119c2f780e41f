// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg): its ffmpeg binaries run only on
// Android devices, so this hands each command to the ffmpeg installed on the host.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
