// Stand-in for the StartApp SDK's com.startapp.android.publish.ads.banner.Cover.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A cover banner slot, inflatable from layouts. No ad is served, so it stays empty.
 */
public class Cover extends View {
    public Cover(Context context) {
        super(context);
    }

    public Cover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
