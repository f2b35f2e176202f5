// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter, on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Shifts the red, green and blue channels by their own amounts (0 keeps the channel).
 */
public class GPUImageColorBalanceFilter extends GPUImageFilter {
    private final float[] shift = new float[3];

    public void setShift(float red, float green, float blue) {
        shift[0] = red;
        shift[1] = green;
        shift[2] = blue;
    }

    @Override
    protected void filterColor(float[] rgb, int x, int y, int width, int height) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += shift[i];
        }
    }
}
