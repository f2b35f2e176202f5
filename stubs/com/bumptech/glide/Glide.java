// Stand-in for Glide's entry point, com.bumptech.glide.Glide.
package com.bumptech.glide;

import android.content.Context;

/**
 * Gives the request manager for a context (an activity or the application).
 */
public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
