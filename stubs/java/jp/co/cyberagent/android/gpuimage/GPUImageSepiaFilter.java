// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the real filters need an OpenGL ES renderer
// (EGL), which this host lacks, so these change the bitmap's colours on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

    public GPUImageSepiaFilter() {
        colorMatrix.set(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
