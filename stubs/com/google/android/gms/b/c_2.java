// Stand-in for Google Play services' success listener (OnSuccessListener), under the shrunk name
// com.google.android.gms.b.c_2 the callers use.
package com.google.android.gms.b;

/**
 * Hears the result of a task that has succeeded. Called on the main thread.
 */
public interface c_2<TResult> {
    void a(TResult result);
}
