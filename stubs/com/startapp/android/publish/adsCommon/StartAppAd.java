// Stand-in for the StartApp SDK's com.startapp.android.publish.adsCommon.StartAppAd.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

/**
 * The splash screen part of the StartApp SDK.
 */
public class StartAppAd {
    /** Shows the config's splash view over the activity for a short while. */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        config.showOver(activity);
    }

    /**
     * Turns off the splash the SDK would show by itself. This stand-in shows a splash only
     * through showSplash, so there is nothing to turn off.
     */
    public static void disableSplash() {
    }
}
