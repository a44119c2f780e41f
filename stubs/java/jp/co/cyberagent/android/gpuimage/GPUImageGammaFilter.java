// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the real filters need an OpenGL ES renderer
// (EGL), which this host lacks, so these change the bitmap's colours on the CPU.
package jp.co.cyberagent.android.gpuimage;

/** Raises every colour channel (0..1) to the given power: above 1 darkens, below 1 lightens. */
public class GPUImageGammaFilter extends GPUImageFilter {

    private final float gamma;

    public GPUImageGammaFilter(float gamma) {
        this.gamma = gamma;
    }

    @Override
    protected float curve(float v) {
        return (float) Math.pow(v, gamma);
    }
}
