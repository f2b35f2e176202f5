// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter, on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Lifts the dark tones by the shadows amount and lowers the light tones by the highlights
 * amount (each 0..1, 0 keeps the image). Black and white stay where they are and the curve
 * stays rising.
 */
public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private float shadows;
    /**
     * Here 0 keeps the highlights; in the library 1 keeps them.
     */
    private float highlights;

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    @Override
    protected void filterColor(float[] rgb, int x, int y, int width, int height) {
        for (int i = 0; i < 3; i++) {
            float c = rgb[i];
            // c(1-c)^2 peaks in the darks (c = 1/3), c^2(1-c) in the lights (c = 2/3).
            rgb[i] = c + 2f * shadows * c * (1 - c) * (1 - c) - 2f * highlights * c * c * (1 - c);
        }
    }
}
