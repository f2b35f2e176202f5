// Stand-in for the support library's android.support.v13.app.FragmentPagerAdapter, which pages
// platform fragments.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * Gives a ViewPager its pages: a fragment and a title per position, shown through the fragment
 * manager given.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;
    private final DataSetObservable observers = new DataSetObservable();

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    /** A new fragment for the page. */
    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    /** The pager and its tabs show the data again. */
    public void notifyDataSetChanged() {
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
        // Calls getItem every time; the support adapter reuses a fragment it already added.
        manager.beginTransaction()
                .replace(container.getId(), getItem(position))
                .commitAllowingStateLoss();
    }
}
