// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the real filters need an OpenGL ES renderer
// (EGL), which this host lacks, so these change the bitmap's colours on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Applies a ColorMatrix (the identity here) to every pixel, then a per-channel curve (none here).
 * The pixels are worked on directly rather than drawn through a Paint, so the result is the same
 * wherever the bitmap lives, Robolectric's legacy graphics included.
 */
public class GPUImageFilter {

    protected final ColorMatrix colorMatrix = new ColorMatrix();

    /** Per-channel curve applied after the matrix, v in 0..1. */
    protected float curve(float v) {
        return v;
    }

    Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp(Math.round(curve(i / 255f) * 255f));
        }
        float[] m = colorMatrix.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            int r2 = table[clamp(Math.round(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]))];
            int g2 = table[clamp(Math.round(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]))];
            int b2 = table[clamp(Math.round(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]))];
            int a2 = clamp(Math.round(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]));
            pixels[i] = (a2 << 24) | (r2 << 16) | (g2 << 8) | b2;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
