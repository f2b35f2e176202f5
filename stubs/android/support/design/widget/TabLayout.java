// Stand-in for the support design library's android.support.design.widget.TabLayout.
package android.support.design.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page title of a ViewPager. A tap shows that page, and the tab
 * of the page shown is marked: bold dark text on a light grey ground, the others grey text.
 */
public class TabLayout extends HorizontalScrollView {
    private static final int SELECTED_TEXT = Color.parseColor("#212121");
    private static final int SELECTED_GROUND = Color.parseColor("#DDDDDD");
    private static final int TEXT = Color.parseColor("#757575");

    private final LinearLayout strip;
    private ViewPager pager;
    private FragmentPagerAdapter adapter;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the tabs of the pager's adapter (set beforehand), kept up with its data changes and
     * page changes.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        // A null pager, or one with no adapter yet, throws NullPointerException here; the support
        // TabLayout accepts both.
        if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
        if (pager != viewPager) viewPager.addOnPageChangeListener(pageListener);
        pager = viewPager;
        adapter = viewPager.getAdapter();
        adapter.registerDataSetObserver(dataObserver);
        populate();
    }

    /**
     * Moves the mark to the tab at position plus offset, when
     * updateSelectedText is set (the mark is the only indicator here); the pager is left as it is.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        // The row is not scrolled to the tab, unlike the support TabLayout.
        if (updateSelectedText) select(Math.round(position + positionOffset));
    }

    private void populate() {
        strip.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_TEXT : TEXT);
            tab.setBackgroundColor(selected ? SELECTED_GROUND : Color.TRANSPARENT);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
