// Stand-in for the support library's android.support.v7.app.AppCompatActivity.
package android.support.v7.app;

import android.app.Activity;

/**
 * A platform Activity giving the support-style action bar. The theme must have an action bar for
 * getSupportActionBar().
 */
public class AppCompatActivity extends Activity {

    /**
     * The activity's action bar.
     */
    public ActionBar getSupportActionBar() {
        // Never null here, unlike the support method.
        return new ActionBar(getActionBar());
    }
}
