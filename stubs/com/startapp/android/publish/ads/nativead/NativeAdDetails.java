// Stand-in for the StartApp SDK's com.startapp.android.publish.ads.nativead.NativeAdDetails.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

/**
 * One native ad of a loaded StartAppNativeAd. No ad is served here, so none is ever made.
 */
public interface NativeAdDetails {
    void sendClick(Context context);

    void sendImpression(Context context);

    String getImageUrl();
}
