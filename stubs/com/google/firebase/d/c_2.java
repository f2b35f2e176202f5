// Stand-in for Firebase Storage's FileDownloadTask, under the shrunk name com.google.firebase.d.c_2
// the callers use.
package com.google.firebase.d;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * The download of one storage path into a file, over HTTP on a background thread. Its listeners
 * run on the main thread.
 */
public class c_2 extends Task<c_2.a_2> {

    c_2(String path, File destination) {
        super(download(path, destination));
    }

    private static Callable<a_2> download(final String path, final File destination) {
        return new Callable<a_2>() {
            @Override
            public a_2 call() throws IOException {
                String base = System.getProperty(d_2.URL_PROPERTY);
                if (base == null || base.isEmpty()) {
                    throw new IOException("offline: " + d_2.URL_PROPERTY + " is not set");
                }
                String url = (base.endsWith("/") ? base : base + "/") + path;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(destination)) {
                        in.transferTo(out);
                    }
                    return new a_2();
                } finally {
                    connection.disconnect();
                }
            }
        };
    }

    /** Adds a listener that hears the snapshot once the file is downloaded. */
    public c_2 a(final com.google.android.gms.b.c_2<a_2> onSuccess) {
        addOnCompleteListener(new OnCompleteListener<a_2>() {
            @Override
            public void onComplete(Task<a_2> task) {
                if (task.isSuccessful()) {
                    onSuccess.a(task.getResult());
                }
            }
        });
        return this;
    }

    /** Adds a listener that hears why the download failed. */
    public c_2 b(OnFailureListener onFailure) {
        addOnFailureListener(onFailure);
        return this;
    }

    /**
     * The snapshot of a finished download. The callers read the downloaded file itself.
     */
    public static class a_2 {
    }
}
