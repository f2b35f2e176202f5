// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter, on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Mixes each colour with its luminance: saturation 0 gives grey, 1 keeps the image, above 1
 * strengthens the colours.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void filterColor(float[] rgb, int x, int y, int width, int height) {
        float luminance = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
        for (int i = 0; i < 3; i++) {
            rgb[i] = luminance + (rgb[i] - luminance) * saturation;
        }
    }
}
