// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage (an OpenGL renderer): the filter
// arithmetic is done on the CPU over the bitmap's pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds a filter and an image; {@link #getBitmapWithFilterApplied(Bitmap)} renders a bitmap through the filter.
 */
public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    /**
     * The context is ignored here; the library throws without OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    /** Sets the filter that {@link #getBitmapWithFilterApplied(Bitmap)} applies. */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Sets the image on show. */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** Clears the image on show. */
    public void deleteImage() {
        image = null;
    }

    /** Returns a new bitmap: the given one with the filter applied. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
