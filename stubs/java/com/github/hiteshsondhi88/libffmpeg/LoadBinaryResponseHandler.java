// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg): its ffmpeg binaries run only on
// Android devices, so this hands each command to the ffmpeg installed on the host.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
