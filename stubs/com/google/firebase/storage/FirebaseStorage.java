// Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage.
package com.google.firebase.storage;

/**
 * The storage bucket: files served over plain HTTP from the base URL in the system property
 * {@value #URL_PROPERTY}. With the property unset, every download fails as it would offline.
 */
public class FirebaseStorage {
    /** System property holding the base URL that storage paths are resolved against. */
    public static final String URL_PROPERTY = "stub.storage.url";

    private static FirebaseStorage instance;

    /** The storage instance. */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The reference to the bucket's root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
