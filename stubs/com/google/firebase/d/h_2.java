// Stand-in for Firebase Storage's StorageReference, under the shrunk name com.google.firebase.d.h_2
// the callers use.
package com.google.firebase.d;

import java.io.File;

/**
 * A path in the storage bucket, relative to its root.
 */
public class h_2 {
    private final String path;

    h_2(String path) {
        this.path = path;
    }

    /** The reference to the child path, for example "frames/frame.txt". */
    public h_2 a(String child) {
        while (child.startsWith("/")) {
            child = child.substring(1);
        }
        return new h_2(path.isEmpty() ? child : path + "/" + child);
    }

    /** Starts downloading this path into the file. */
    public c_2 a(File destination) {
        return new c_2(path, destination);
    }
}
