// Stand-in for the StartApp SDK's com.startapp.android.publish.adsCommon.StartAppSDK.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Entry point of the StartApp SDK. No ad network is reachable here, so there is nothing to set
 * up.
 */
public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        // No ads are ever served: no connection or state to prepare.
    }
}
