// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener.
package com.google.android.gms.tasks;

/**
 * Hears that a task has finished, successfully or not. Called on the main thread.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
