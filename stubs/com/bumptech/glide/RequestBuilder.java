// Stand-in for Glide's RequestBuilder (the type RequestManager's loads return).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One load: what to load (load), how (apply), and where to (into an ImageView or a SimpleTarget). The image
 * is read and decoded on a worker thread and delivered on the main thread.
 */
public class RequestBuilder {

    private static final String TAG = "Glide";
    private static final String ASSET_PATH = "/android_asset/";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "image-decode");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The latest load of each view, so a recycled view shows only its newest image. */
    private static final Map<ImageView, Object> VIEW_LOADS = new WeakHashMap<>();

    private final Context context;
    private Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context) {
        this.context = context;
    }

    RequestBuilder setModel(Object model) {
        this.model = model;
        return this;
    }

    /** Loads an http(s) URL, a file:///android_asset/ or other Uri string, or a file path. */
    public RequestBuilder load(String model) {
        return setModel(model);
    }

    /** Loads a drawable resource. */
    public RequestBuilder load(Integer resId) {
        return setModel(resId);
    }

    public RequestBuilder load(File file) {
        return setModel(file);
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** Shows the image in the view, with the placeholder (if any) until then. Main thread only. */
    public void into(final ImageView view) {
        // No thread check here; Glide throws IllegalArgumentException when into is called off the
        // main thread.
        if (options.getPlaceholder() != 0) view.setImageResource(options.getPlaceholder());
        final Object token = new Object();
        VIEW_LOADS.put(view, token);
        start(bitmap -> {
            if (VIEW_LOADS.get(view) == token) {
                VIEW_LOADS.remove(view);
                view.setImageBitmap(bitmap);
            }
        });
    }

    /** Hands the image to the target; nothing is delivered when the load fails. */
    public void into(final SimpleTarget<Bitmap> target) {
        // A failed load calls nothing on the target, whereas Glide calls its onLoadFailed.
        start(bitmap -> target.onResourceReady(bitmap, null));
    }

    private interface Delivery {
        void deliver(Bitmap bitmap);
    }

    private void start(final Delivery delivery) {
        final Object model = this.model;
        final RequestOptions options = this.options;
        // No memory or disk cache: every load reads its source again, unlike Glide.
        EXECUTOR.execute(() -> {
            try {
                final Bitmap bitmap = options.decode(read(model));
                if (bitmap == null) throw new IOException("not an image");
                MAIN.post(() -> delivery.deliver(bitmap));
            } catch (Exception e) {
                Log.w(TAG, "Load failed for " + model + ": " + e);
            }
        });
    }

    private byte[] read(Object model) throws IOException {
        try (InputStream in = open(model)) {
            return in.readAllBytes();
        }
    }

    private InputStream open(Object model) throws IOException {
        if (model instanceof Integer) {
            return context.getResources().openRawResource((Integer) model);
        }
        if (model instanceof File) {
            return new FileInputStream((File) model);
        }
        String text = String.valueOf(model);
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new FileInputStream(text);
        }
        if (scheme.equals("http") || scheme.equals("https")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(text).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getInputStream();
        }
        String path = uri.getPath();
        if (scheme.equals("file") && path != null && path.startsWith(ASSET_PATH)) {
            return context.getAssets().open(path.substring(ASSET_PATH.length()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + text);
        return in;
    }
}
