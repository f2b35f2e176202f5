// Stand-in for Volley's Volley.newRequestQueue (shrunk name com.b.a.a.p).
package com.b.a.a;

import android.content.Context;

import com.b.a.o;

/**
 * Makes request queues.
 */
public final class p {

    private p() {
    }

    /** A new queue; it keeps no disk cache, so the context is not needed. */
    public static o a(Context context) {
        return new o();
    }
}
