// Stand-in for the support library's android.support.v7.widget.AppCompatImageView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView; the platform view already gives what the subclasses use.
 */
public class AppCompatImageView extends ImageView {

    public AppCompatImageView(Context context) {
        super(context);
    }
}
