// Stand-in for Firebase Storage's com.google.firebase.storage.FileDownloadTask.
package com.google.firebase.storage;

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
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(String path, File destination) {
        super(download(path, destination));
    }

    private static Callable<TaskSnapshot> download(final String path, final File destination) {
        return new Callable<TaskSnapshot>() {
            @Override
            public TaskSnapshot call() throws IOException {
                // This stub fetches the path over plain HTTP from the base URL in this system
                // property, not from a Firebase Storage bucket as the real SDK does, and its
                // failures are IOExceptions rather than StorageException.
                String base = System.getProperty(FirebaseStorage.URL_PROPERTY);
                if (base == null || base.isEmpty()) {
                    throw new IOException("offline: " + FirebaseStorage.URL_PROPERTY + " is not set");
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
                    return new TaskSnapshot();
                } finally {
                    connection.disconnect();
                }
            }
        };
    }

    /**
     * The snapshot of a finished download. The callers read the downloaded file itself.
     */
    public static class TaskSnapshot {
    }
}
