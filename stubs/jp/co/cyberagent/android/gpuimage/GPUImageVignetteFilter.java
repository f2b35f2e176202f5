// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter, on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Darkens towards the corners by the vignette strength (0 keeps the image, 1 makes the corners
 * black, negative values lighten them). The middle, out to 30% of the way to a corner, is
 * left as it is.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private float vignette;

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    @Override
    protected void filterColor(float[] rgb, int x, int y, int width, int height) {
        float cx = width / 2f;
        float cy = height / 2f;
        // Distance from the centre, 1 at a corner.
        float d = (float) (Math.hypot(x + 0.5f - cx, y + 0.5f - cy) / Math.hypot(cx, cy));
        float ramp = Math.max(0f, (d - 0.3f) / 0.7f);
        float factor = 1f - vignette * ramp * ramp;
        for (int i = 0; i < 3; i++) {
            rgb[i] *= factor;
        }
    }
}
