// Stand-in for Glide's RequestManager (the type Glide.with returns).
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

/**
 * Starts loads. Every load decodes to a Bitmap, so "as bitmap" and "as gif" (first frame) are the
 * same builder.
 */
public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** Load as a bitmap. */
    public RequestBuilder asBitmap() {
        return new RequestBuilder(context);
    }

    /** Load a gif; its first frame is shown. */
    public RequestBuilder asGif() {
        // Real Glide decodes an animated GifDrawable here, not a bitmap.
        return new RequestBuilder(context);
    }

    /** Loads an http(s) URL, a file:///android_asset/ or other Uri string, or a file path. */
    public RequestBuilder load(String model) {
        return new RequestBuilder(context).setModel(model);
    }

    /** Loads a file, content, android_asset or http(s) Uri. */
    public RequestBuilder load(Uri model) {
        return new RequestBuilder(context).setModel(model);
    }
}
