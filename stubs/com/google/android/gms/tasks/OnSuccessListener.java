// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener.
package com.google.android.gms.tasks;

/**
 * Hears the result of a task that has succeeded. Called on the main thread.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
