// Stand-in for the support library's MultiDex (android.support.multidex.MultiDex), under the
// shrunk name the callers use.
package android.support.d;

import android.content.Context;

/**
 * Multidex installer.
 */
public final class a_2 {

    private a_2() {}

    /**
     * Installs the secondary dex files. The app's minSdk is 21, where the runtime (ART) loads every
     * dex file of the APK itself, so there is nothing to do.
     */
    public static void a(Context context) {
    }
}
