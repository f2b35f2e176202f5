// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener.
package com.google.android.gms.tasks;

/**
 * Hears that a task has failed, with the exception it failed with. Called on the main thread.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
