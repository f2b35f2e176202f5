// Stand-in for Volley's ImageLoader (shrunk name com.b.a.a.k).
package com.b.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.b.a.n;
import com.b.a.o;
import com.b.a.p;
import com.b.a.u;

/**
 * Loads images by URL: from the cache when it holds them, else downloaded through the queue,
 * decoded on a worker thread and put in the cache.
 */
public class k {

    private final o queue;
    private final b_2 cache;

    public k(o queue, b_2 cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * Loads the image at url. A cached image reaches the listener at once with immediate true;
     * otherwise it arrives later with immediate false, or the error does. Call on the main thread.
     */
    public c_2 a(final String url, final d_2 listener) {
        Bitmap cached = cache.a(url);
        if (cached != null) {
            c_2 container = new c_2(cached);
            listener.a(container, true);
            return container;
        }
        final c_2 container = new c_2(null);
        queue.a(new n<Bitmap>(0, url, listener) {
            @Override
            protected Bitmap parse(byte[] data) throws Exception {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) throw new u("Not an image: " + url);
                return bitmap;
            }

            @Override
            protected void deliver(Bitmap bitmap) {
                cache.a(url, bitmap);
                container.bitmap = bitmap;
                listener.a(container, false);
            }
        });
        return container;
    }

    /** Where loaded images are kept, by URL. */
    public interface b_2 {
        Bitmap a(String url);

        void a(String url, Bitmap bitmap);
    }

    /** One load's result. */
    public static class c_2 {
        private Bitmap bitmap;

        c_2(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The image, or null while it is not loaded. */
        public Bitmap a() {
            return bitmap;
        }
    }

    /** Hears a load: the image, or the error. */
    public interface d_2 extends p.a_2 {
        void a(c_2 response, boolean immediate);
    }
}
