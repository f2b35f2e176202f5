// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/**
 * Hears ad events on the main thread; subclasses override the ones they need.
 */
public abstract class AdListener {
    /** The ad could not be loaded, for example {@link AdRequest#ERROR_CODE_NO_FILL}. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** A shown ad was closed. */
    public void onAdClosed() {
    }
}
