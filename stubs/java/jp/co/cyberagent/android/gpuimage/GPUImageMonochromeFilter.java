// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the real filters need an OpenGL ES renderer
// (EGL), which this host lacks, so these change the bitmap's colours on the CPU.
package jp.co.cyberagent.android.gpuimage;

/** A warm brown monochrome: the same channel mix the app's monochrome ffmpeg command uses. */
public class GPUImageMonochromeFilter extends GPUImageFilter {

    public GPUImageMonochromeFilter() {
        colorMatrix.set(new float[]{
                0.593f, 0.609f, 0.179f, 0, 0,
                0.449f, 0.456f, 0.148f, 0, 0,
                0.352f, 0.404f, 0.101f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
