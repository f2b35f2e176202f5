// Stand-in for the StartApp SDK's com.startapp.android.publish.ads.splash.SplashConfig.
package com.startapp.android.publish.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * How the splash screen looks: a theme, or with USER_DEFINED a layout of the app's own. Setters
 * chain. Subclasses may override getLayout to build the view themselves.
 */
public class SplashConfig {
    /** How long the splash stays over the activity, in milliseconds. */
    private static final long SHOW_MILLIS = 2000;

    public enum Theme {
        DEEP_BLUE,
        USER_DEFINED
    }

    private Theme theme = Theme.DEEP_BLUE;
    private int customScreen;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }

    /** The layout resource shown with the USER_DEFINED theme. */
    public SplashConfig setCustomScreen(int layoutRes) {
        customScreen = layoutRes;
        return this;
    }

    public int getCustomScreen() {
        return customScreen;
    }

    /** The splash view: the theme's plain default view. */
    protected View getLayout(Context context) {
        // Theme and custom screen are ignored here; the real SDK shows the custom screen with
        // USER_DEFINED.
        return i.a(context, this);
    }

    /**
     * Lays the splash view over the whole activity and takes it away after a short while. Called
     * by StartAppAd.showSplash.
     */
    public void showOver(Activity activity) {
        final View splash = getLayout(activity);
        if (splash == null) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(splash);
            }
        }, SHOW_MILLIS);
    }
}
