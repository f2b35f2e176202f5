// Stand-in for Volley's Request (shrunk name com.b.a.n).
package com.b.a;

/**
 * One HTTP request that the queue ({@link o}) sends; subclasses parse the body and deliver it.
 */
public abstract class n<T> {

    final int method;
    final String url;
    private final p.a_2 errorListener;
    private Object tag;

    protected n(int method, String url, p.a_2 errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** Marks the request with a tag the caller chooses, e.g. to tell its requests apart. */
    public void a(Object tag) {
        this.tag = tag;
    }

    /** The bytes to send, or null for none. */
    protected byte[] getBody() {
        return null;
    }

    protected String getBodyContentType() {
        return "application/octet-stream";
    }

    /** Turns the response body into the result; runs on a worker thread. */
    protected abstract T parse(byte[] data) throws Exception;

    /** Hands the result to the listener; runs on the main thread. */
    protected abstract void deliver(T response);

    void deliverError(u error) {
        if (errorListener != null) errorListener.a(error);
    }
}
