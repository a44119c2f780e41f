// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg): its ffmpeg binaries run only on
// Android devices, so this hands each command to the ffmpeg installed on the host.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
