/*
 * Loads Google Mobile Ads banners into a container view and keeps a single interstitial ad for the
 * whole process. The banner path hides the container's second child when there is one, then shows
 * the first child, which must be an AdView, and requests an ad for it. The interstitial is created
 * on first use and reloaded after each close, so a later call can show it once it has loaded.
 */
package app.frames;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

    public static void showBanner(Context context, LinearLayout adContainer) {
        // The first child is cast to AdView on both branches, so the layout must put the AdView
        // first. The second child, such as a placeholder, is hidden only when it exists.
        if (adContainer!= null && adContainer.getChildCount() > 1) {
            adContainer.getChildAt(1).setVisibility(View.GONE);
            loadBanner((AdView) adContainer.getChildAt(0));
        } else {
            loadBanner((AdView) adContainer.getChildAt(0));
        }
    }

    private static void loadBanner(AdView adView){
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
        // A failed load is only logged with its error code, and the view stays visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("AdView","failed To Load:"+i);
            }
        });
    }

    private static InterstitialAd interstitialAd;
    public static void showInterstitial(Context context, String id) {
        // The first call only creates the ad and starts loading it, so it never shows anything. A
        // later call shows the ad once it is loaded, or starts another load if it is not.
        if(interstitialAd == null){
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(id);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Reloading on close means the next call finds a fresh ad rather than one that
                    // was already shown.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
