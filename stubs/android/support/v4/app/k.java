// Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager),
// under the shrunk names the callers use, over the platform android.app.FragmentManager.
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Finds fragments and starts transactions on a platform fragment manager.
 */
public class k {
    final FragmentManager manager;

    public k(FragmentManager manager) {
        this.manager = manager;
    }

    /** findFragmentByTag: the f_2 added under the tag, or null. */
    public f_2 a(String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        return fragment instanceof f_2 ? (f_2) fragment : null;
    }

    /** beginTransaction */
    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    /**
     * A fragment transaction. Like the platform's, a commit runs on the main thread's next turn:
     * the added fragment's view is then made and put into the container.
     */
    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** add: puts the fragment's view into the view with id containerId. */
        public Transaction a(int containerId, f_2 fragment, String tag) {
            transaction.add(containerId, fragment, tag);
            return this;
        }

        /** remove */
        public Transaction a(f_2 fragment) {
            transaction.remove(fragment);
            return this;
        }

        /** commit */
        public int c() {
            return transaction.commit();
        }

        /** commitAllowingStateLoss: commits even after the activity saved its state. */
        public int d() {
            return transaction.commitAllowingStateLoss();
        }
    }
}
