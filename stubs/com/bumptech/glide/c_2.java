// Stand-in for Glide's entry point Glide.with (shrunk name com.bumptech.glide.c_2).
package com.bumptech.glide;

import android.content.Context;

/**
 * Gives the request manager for a context; both forms do the same.
 */
public final class c_2 {

    private c_2() {
    }

    public static RequestManager a(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }
}
