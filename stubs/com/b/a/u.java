// Stand-in for Volley's VolleyError (shrunk name com.b.a.u).
package com.b.a;

/**
 * A failed request: no connection, an HTTP error status, or a response that could not be parsed.
 */
public class u extends Exception {

    public u(String message) {
        super(message);
    }

    public u(Throwable cause) {
        super(cause.toString(), cause);
    }
}
