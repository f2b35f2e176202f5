// Stand-in for Firebase Storage (FirebaseStorage), under the shrunk name com.google.firebase.d.d_2
// the callers use.
package com.google.firebase.d;

/**
 * The storage bucket: files served over plain HTTP from the base URL in the system property
 * {@value #URL_PROPERTY}. With the property unset, every download fails as it would offline.
 */
public class d_2 {
    /** System property holding the base URL that storage paths are resolved against. */
    public static final String URL_PROPERTY = "stub.storage.url";

    private static d_2 instance;

    /** The storage instance. */
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** The reference to the bucket's root. */
    public h_2 c() {
        return new h_2("");
    }
}
