// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the real filters need an OpenGL ES renderer
// (EGL), which this host lacks, so these change the bitmap's colours on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Shifts each channel by a red/green/blue triple in -1..1 per tonal range, approximated linearly:
 * a shadows shift lifts dark values most and leaves white as it is; a midtones shift moves the
 * whole channel by a smaller amount.
 */
public class GPUImageColorBalanceFilter extends GPUImageFilter {

    private float[] shadows = {0, 0, 0};
    private float[] midtones = {0, 0, 0};

    public GPUImageColorBalanceFilter() {
    }

    public void setShowdows(float[] shadows) {
        this.shadows = shadows;
        update();
    }

    public void setMidtones(float[] midtones) {
        this.midtones = midtones;
        update();
    }

    private void update() {
        colorMatrix.reset();
        float[] m = colorMatrix.getArray();
        for (int c = 0; c < 3; c++) {
            float s = 0.3f * shadows[c];
            m[c * 6] = 1f - s;
            m[c * 5 + 4] = 255f * (s + 0.15f * midtones[c]);
        }
    }
}
