// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad that never loads: each load reports no fill to the listener, posted to the
 * main thread, so it is never shown.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The real SDK throws when no ad unit ID is set; this does not.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; none ever is, so this only logs it, as the real SDK does. */
    public void show() {
        Log.w("InterstitialAd", "The interstitial has not loaded: " + adUnitId);
    }
}
