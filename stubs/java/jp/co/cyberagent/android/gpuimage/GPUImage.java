// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the real filters need an OpenGL ES renderer
// (EGL), which this host lacks, so these change the bitmap's colours on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap with the current filter applied; the given one is left as it is. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return filter.apply(bitmap);
    }
}
