// Stand-in for Volley's Response listeners (shrunk name com.b.a.p).
package com.b.a;

/**
 * Holds the two callbacks of a request; both run on the main thread.
 */
public final class p {

    private p() {
    }

    /** Hears a parsed response. */
    public interface b_2<T> {
        void a(T response);
    }

    /** Hears a failed request. */
    public interface a_2 {
        void a(u error);
    }
}
