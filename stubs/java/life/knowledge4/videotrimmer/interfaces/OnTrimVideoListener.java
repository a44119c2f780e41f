// Stand-in for k4l-video-trimmer (life.knowledge4.videotrimmer): the library is not served, so this is a
// small working replacement that cuts through the ffmpeg replacement.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void getResult(Uri uri);

    void cancelAction();
}
