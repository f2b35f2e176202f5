// Stand-in for the support library's android.support.multidex.MultiDex.
package android.support.multidex;

import android.content.Context;

/**
 * Multidex installer.
 */
public final class MultiDex {

    private MultiDex() {}

    /**
     * Installs the secondary dex files. The app's minSdk is 21, where the runtime (ART) loads every
     * dex file of the APK itself, so there is nothing to do.
     */
    public static void install(Context context) {
    }
}
