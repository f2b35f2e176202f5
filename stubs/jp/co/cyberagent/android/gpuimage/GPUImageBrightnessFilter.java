// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter, on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Adds the brightness (-1..1, 0 keeps the image) to every channel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void filterColor(float[] rgb, int x, int y, int width, int height) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += brightness;
        }
    }
}
