package app.eraser;

import android.graphics.Bitmap;

/**
 * Holds the bitmaps handed between the eraser, the suit editor and the preview.
 */
public class BitmapCache {
    /**
     * The single shared instance, created on first use; getInstance is synchronized so two threads
     * cannot create two.
     */
    private static BitmapCache instance;

    private Bitmap resultBitmap;
    private Bitmap originalBitmap;
    private Bitmap bitmap;
    private Bitmap previewBitmap;

    private BitmapCache() {
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /** The erased photo (transparent background) made by the eraser. */
    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    /**
     * Returns the bitmap stored by setResultBitmap itself, not a copy.
     */
    public Bitmap getBitmapEdge() {
        return resultBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    /** The suit editor's working photo: the edged photo, then each filtered version of it. */
    public void setEdgedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Writes the same field as setEdgedBitmap, so whichever was called last wins.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /** Recycles and forgets the preview. */
    public void release() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
    }

    /**
     * A new copy of the erased result, for the caller to use and recycle; null when there is none.
     */
    public Bitmap getTextureBitmap() {
        if (resultBitmap == null) {
            return null;
        }
        // A mutable ARGB_8888 copy, so the caller can draw on it and recycle it without touching
        // the cached result.
        return resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Forgets every bitmap; their owners recycle them. */
    public void clear() {
        // Nothing is recycled here, unlike in release; a bitmap that is still shown elsewhere
        // stays usable.
        resultBitmap = null;
        originalBitmap = null;
        bitmap = null;
        previewBitmap = null;
    }
}
