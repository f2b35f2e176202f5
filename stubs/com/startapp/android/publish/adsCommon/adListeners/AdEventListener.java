// Stand-in for the StartApp SDK's com.startapp.android.publish.adsCommon.adListeners.AdEventListener.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

/**
 * Hears, on the main thread, whether an ad request got ads.
 */
public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
