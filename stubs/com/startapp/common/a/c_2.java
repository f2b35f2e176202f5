// Stand-in for the StartApp SDK's permission helper, under the shrunk name
// com.startapp.common.a.c_2 the callers use.
package com.startapp.common.a;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission checks.
 */
public class c_2 {
    /** Whether the app (or its caller) holds the permission. */
    public static boolean a(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
