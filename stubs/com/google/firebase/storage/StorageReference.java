// Stand-in for Firebase Storage's com.google.firebase.storage.StorageReference.
package com.google.firebase.storage;

import java.io.File;

/**
 * A path in the storage bucket, relative to its root.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference to the child path, for example "frames/frame.txt". */
    public StorageReference child(String child) {
        // Real Firebase also trims trailing and doubled slashes.
        while (child.startsWith("/")) {
            child = child.substring(1);
        }
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Starts downloading this path into the file. */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(path, destination);
    }
}
