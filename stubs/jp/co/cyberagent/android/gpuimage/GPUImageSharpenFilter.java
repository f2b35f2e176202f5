// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

/**
 * Unsharp mask over the 3x3 neighbourhood: each pixel moves away from the neighbourhood mean
 * by the sharpness (0 keeps the image; negative values blur, -1 gives the mean itself).
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private float sharpness;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        // Edge pixels repeat the nearest pixel inside.
                        int nx = Math.max(0, Math.min(width - 1, x + dx));
                        int ny = Math.max(0, Math.min(height - 1, y + dy));
                        int n = source[ny * width + nx];
                        r += Color.red(n);
                        g += Color.green(n);
                        b += Color.blue(n);
                    }
                }
                int c = source[y * width + x];
                pixels[y * width + x] = Color.argb(Color.alpha(c),
                        sharpen(Color.red(c), r), sharpen(Color.green(c), g), sharpen(Color.blue(c), b));
            }
        }
    }

    private int sharpen(int value, int neighbourhoodSum) {
        float c = value / 255f;
        float mean = neighbourhoodSum / (9 * 255f);
        return toByte(c + sharpness * (c - mean));
    }
}
