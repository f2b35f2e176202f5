// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ad SDK. No ad network is reachable here, so there is nothing to set up.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        // No ads are ever served: no connection or state to prepare.
    }
}
