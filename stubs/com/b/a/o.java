// Stand-in for Volley's RequestQueue (shrunk name com.b.a.o).
package com.b.a;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests with HttpURLConnection on worker threads and delivers their results on the main
 * thread.
 */
public class o {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "request-queue");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Adds the request; it is sent at once on a worker thread. */
    public <T> n<T> a(final n<T> request) {
        executor.execute(() -> {
            try {
                final T result = request.parse(fetch(request));
                mainHandler.post(() -> request.deliver(result));
            } catch (Exception e) {
                final u error = e instanceof u ? (u) e : new u(e);
                mainHandler.post(() -> request.deliverError(error));
            }
        });
        return request;
    }

    private static byte[] fetch(n<?> request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(METHODS[request.method]);
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new u("HTTP " + status + " for " + request.url);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }
}
