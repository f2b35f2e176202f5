// Stand-in for the support library's android.support.v7.app.AppCompatActivity, with the shrunk
// member names the callers use.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.k;

/**
 * A platform Activity giving the support-style fragment manager and action bar. The theme must
 * have an action bar for g().
 */
public class AppCompatActivity extends Activity {

    /**
     * getSupportFragmentManager: the activity's fragment manager.
     */
    public k f() {
        return new k(getFragmentManager());
    }

    /**
     * getSupportActionBar: the activity's action bar.
     */
    public ActionBar g() {
        return new ActionBar(getActionBar());
    }
}
