// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageFilter (a GL shader): filters work on
// the CPU over ARGB pixels.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Base filter: the identity. Subclasses change one pixel's colour in {@link #filterColor} or
 * the whole pixel array in {@link #filterPixels}. Alpha is never changed.
 */
public class GPUImageFilter {

    /** Returns a new bitmap with this filter applied to the source. */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        filterPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Filters the pixels (row by row, width per row) in place, one by one through filterColor. */
    protected void filterPixels(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = pixels[i];
                rgb[0] = Color.red(c) / 255f;
                rgb[1] = Color.green(c) / 255f;
                rgb[2] = Color.blue(c) / 255f;
                filterColor(rgb, x, y, width, height);
                pixels[i] = Color.argb(Color.alpha(c), toByte(rgb[0]), toByte(rgb[1]), toByte(rgb[2]));
            }
        }
    }

    /** Changes the colour (red, green, blue in 0..1) of the pixel at x, y; the base keeps it. */
    protected void filterColor(float[] rgb, int x, int y, int width, int height) {
    }

    /** A 0..1 channel value as 0..255, clamped. */
    static int toByte(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
