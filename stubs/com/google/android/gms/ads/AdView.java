// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner slot. It stays empty: each load reports no fill to the listener set at that time,
 * posted to the main thread.
 */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The real AdView throws when ad size or unit ID is unset.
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
}
