// Stand-in for the support library's action bar (android.support.v7.app.ActionBar), with the
// shrunk member names the callers use.
package android.support.v7.app;

import android.view.View;

/**
 * The activity's action bar; each call goes to the platform action bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setTitle */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** setDisplayHomeAsUpEnabled: shows the "up" arrow. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setDisplayShowTitleEnabled */
    public void b(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** setDisplayShowCustomEnabled: shows the view given to a(View). */
    public void c(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** setCustomView */
    public void a(View view) {
        bar.setCustomView(view);
    }

    /** hide */
    public void b() {
        bar.hide();
    }
}
