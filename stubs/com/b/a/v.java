// Stand-in for Volley's VolleyLog (shrunk name com.b.a.v).
package com.b.a;

import android.util.Log;

/**
 * Volley's debug log.
 */
public final class v {

    private v() {
    }

    /** Logs a debug message under the tag. */
    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
