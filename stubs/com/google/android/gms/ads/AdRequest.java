// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

/**
 * A request for an ad. Every request ends with {@link #ERROR_CODE_NO_FILL}.
 */
public class AdRequest {
    /** The error code an ad listener gets when no ad was available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
