// Stand-in for the support library's FragmentPagerAdapter
// (android.support.v4.app.FragmentPagerAdapter), under the shrunk names the callers use.
package android.support.v4.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * Gives a ViewPager its pages: a fragment and a title per position, shown through the fragment
 * manager given.
 */
public abstract class p {
    private final k manager;
    private final DataSetObservable observers = new DataSetObservable();

    public p(k manager) {
        this.manager = manager;
    }

    /** getItem: a new fragment for the page. */
    public abstract f_2 a(int position);

    /** getCount */
    public abstract int b();

    /** getPageTitle */
    public abstract CharSequence b(int position);

    /** notifyDataSetChanged: the pager and its tabs show the data again. */
    public void c() {
        observers.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    /**
     * Shows a new fragment of the page in the container (which needs an id), in place of the one
     * shown before.
     */
    public void instantiateItem(ViewGroup container, int position) {
        manager.manager.beginTransaction()
                .replace(container.getId(), a(position))
                .commitAllowingStateLoss();
    }
}
