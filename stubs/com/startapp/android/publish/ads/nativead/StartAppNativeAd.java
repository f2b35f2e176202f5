// Stand-in for the StartApp SDK's com.startapp.android.publish.ads.nativead.StartAppNativeAd.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * A native ad request. No ad is served here: a load reports no ad, posted to the main thread,
 * and the ad list stays empty.
 */
public class StartAppNativeAd extends Ad {
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public boolean loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppNativeAd.this);
            }
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
