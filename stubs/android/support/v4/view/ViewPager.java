// Stand-in for the support library's android.support.v4.view.ViewPager. It shows one page at a time; paging is by setCurrentItem (or the tabs
// of a TabLayout), not by swiping.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the fragment of the current page inside itself, through the adapter's fragment manager,
 * so it needs an id.
 */
public class ViewPager extends FrameLayout {

    /** Hears page changes; callers use only onPageSelected. */
    public interface OnPageChangeListener {
        /** The page now shown. */
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int current;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCurrent();
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's pages, from the first. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        // A null adapter throws NullPointerException here; the support ViewPager accepts it and
        // shows no pages.
        adapter.registerDataSetObserver(dataObserver);
        current = 0;
        showCurrent();
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Shows the page (kept within the pages there are) and tells the listeners when it is another
     * page than the current one.
     */
    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) return;
        current = item;
        showCurrent();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void showCurrent() {
        int count = adapter.getCount();
        if (count == 0) return;
        current = Math.min(current, count - 1);
        adapter.instantiateItem(this, current);
    }
}
