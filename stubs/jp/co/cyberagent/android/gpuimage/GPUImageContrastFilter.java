// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter, on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Scales every channel around mid grey by the contrast (1 keeps the image).
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    /**
     * Defaults to 1 here, keeping the image; the library's default contrast is 1.2.
     */
    private float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void filterColor(float[] rgb, int x, int y, int width, int height) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
        }
    }
}
