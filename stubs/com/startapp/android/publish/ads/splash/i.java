// Stand-in for the StartApp SDK's default splash view maker, under the shrunk name
// com.startapp.android.publish.ads.splash.i the callers use.
package com.startapp.android.publish.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Builds the plain splash view of the built-in themes.
 */
public class i {
    /** The app's name in white, centred on deep blue. */
    public static TextView a(Context context, SplashConfig config) {
        TextView view = new TextView(context);
        view.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x0d, 0x2b, 0x5e));
        return view;
    }
}
