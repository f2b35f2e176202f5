/*
 * A Volley image cache backed by an LruCache whose entries are weighed in kilobytes, so the
 * constructor's capacity is a kilobyte budget.
 */
package app.frames;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmapSize(key, bitmap);
    }

    public BitmapLruCache(int i) {
        super(i);
    }

    public static int defaultCacheSize() {
        // With a 256 MB max heap, maxMemory()/1024 is 262144 KB, and the cache gets an eighth of
        // that, 32768 KB.
        return ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    protected int bitmapSize(String str, Bitmap bitmap) {
        // Row bytes times height is the pixel buffer size, and integer division drops the
        // remainder, so a bitmap under 1 KB weighs 0.
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    public Bitmap getBitmap(String str) {
        return get(str);
    }

    @Override
    public void putBitmap(String str, Bitmap bitmap) {
        put(str, bitmap);
    }
}
