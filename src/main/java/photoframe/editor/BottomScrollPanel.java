/*
 * A horizontally scrolling strip of ItemView thumbnails, with an optional fixed icon beside it,
 * shared by the picker panels. A subclass calls populate or populateSized once its data is ready.
 * That call inflates the layout, sizes and fills one item per list entry, and tags each item with
 * its index. setStaticIcon, selectItem and clearSelection use views found during populating, so
 * they must come after it. A tap on an item highlights it when isSelectable is true and then hands
 * its index to onItemClicked.
 */
package photoframe.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mountain.photoframes.R;

import app.frames.AppHelper;

import java.util.List;

public abstract class BottomScrollPanel<T> extends AnimatedPanel {
    private LinearLayout container;
    private ImageView staticIcon;
    private String name;
    /**
     * One listener is shared by every item; it tells the items apart by their Integer tag.
     */
    private OnClickListener itemClickListener;

    public BottomScrollPanel(Context context) {
        super(context);
        createClickListener();
    }

    private void createClickListener() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the list index set while populating, so it matches both the child
                // position and the data index.
                int tag = (int) v.getTag();
                if (BottomScrollPanel.this.isSelectable()) {
                    // Highlighting happens before onItemClicked, so the subclass sees the new
                    // selection already drawn.
                    selectItem(tag);
                }
                onItemClicked(tag);
            }
        };
    }

    public BottomScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        createClickListener();
    }

    public BottomScrollPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createClickListener();
    }

    public abstract void onItemClicked(int tag);

    public abstract boolean isSelectable();

    protected void setName(String name) {
        this.name = name;
    }

    protected void populate(Activity activity, List<T> result) {
        populateSized(activity, result, 0, 0);
    }

    /**
     * Passing zero for either image size gives square cells; a non-zero pair makes the cells
     * follow that aspect ratio, with extra height for a label.
     */
    protected void populateSized(Activity activity, List<T> list, int imgWidth, int imgHeight) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View root = inflater.inflate(R.layout.bottom_scrollable_layout, this, true);

        staticIcon = (ImageView) root.findViewById(R.id.staticIcon);
        final HorizontalScrollView scrollView = (HorizontalScrollView) root.findViewById(R.id.scrollview_bottom_layout);
        container = (LinearLayout) root.findViewById(R.id.ln_container_in_scroll);
        if (container != null) {
            container.removeAllViews();
            int border;
            int size;
            // Example: a 1920 px tall screen gives 213 px cells here, or 192 px in the square case
            // below.
            int w = AppHelper.screenHeight / 9;
            int h = AppHelper.screenHeight / 9;
            border = AppHelper.dpToPx(getContext(), 5);
            if (imgWidth != 0 && imgHeight != 0) {
                border = AppHelper.dpToPx(getContext(), 2);
                float scale = 1.0f;
                if (imgWidth > imgHeight) {
                    scale = (imgHeight * 1.0f / (imgWidth * 1.0f));
                } else {
                    scale = (imgHeight * 1.0f / (imgWidth * 1.0f));
                }
                // For 300 x 400 images the ratio is 400/300 = 1.33, so h is about 213 * 1.33 = 284
                // px plus 25 dp.
                h = (int) (w * scale + AppHelper.dpToPx(getContext(), 25));
            } else {
                w = AppHelper.screenHeight / 10;
                h = w;
            }

            // One to five items share the screen width.
            if (list.size() > 0 && list.size() <= 5) {
                // Example: four items on a 1080 px wide screen get 270 px each before margins; six
                // or more items keep the fixed width and scroll, and an empty list adds no items
                // at all.
                w = AppHelper.screenWidth / list.size();
            }

            // One LayoutParams instance is reused for every item, so all items share the same size
            // and margins.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.leftMargin = border;
            lp.rightMargin = border;
            for (int i = 0; i < list.size(); i++) {
                ItemView item = new ItemView(activity);
                T choose = list.get(i);
                // The entry's runtime type chooses how the cell is filled: a drawable id, an asset
                // path, an asset path with a label, an image and label resource id pair, or a
                // bitmap; any other type leaves the cell as inflated.
                if (choose instanceof Integer) {
                    item.setData((Integer) choose);
                } else if (choose instanceof String) {
                    item.setData(String.valueOf(choose));
                } else if (choose instanceof String[]) {
                    String[] arrays = (String[]) choose;
                    item.loadAssetData(arrays[0], arrays[1]);
                } else if (choose instanceof Integer[]) {
                    Integer[] values = (Integer[]) choose;
                    item.setImageAndLabel(values[0], values[1]);
                } else if (choose instanceof Bitmap) {
                    item.setData((Bitmap) choose);
                }
                item.setTag(i);
                item.setLayoutParams(lp);
                item.setOnClickListener(itemClickListener);
                container.addView(item);
            }
            // Posted so the reset runs after the new children are laid out, which shows the start
            // of the strip.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * staticIcon is only assigned in populateSized, so this call must come after populating.
     */
    protected void setStaticIcon(int visibility, int iconId, final ClickCallback callback) {
        staticIcon.setVisibility(visibility);
        staticIcon.setImageResource(iconId);
        staticIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onIconClick(v);
                }
            }
        });
    }

    public void rotateItems(final float angle) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View item = container.getChildAt(i);
                if (item instanceof ItemView) {
                    // Animates each thumbnail's rotation to the given angle over 300 ms.
                    item.animate().rotation(angle).setDuration(300);
                }
            }
        }
    }

    public void clearSelection() {
        if (container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view != null && view instanceof ItemView) {
                    ((ItemView) view).setSelected(false);
                }
            }
        }
    }

    /**
     * An index outside the list matches no child, which clears every highlight.
     */
    protected void selectItem(int selectedIdx) {
        if (container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view != null && view instanceof ItemView) {
                    ((ItemView) view).setSelected(selectedIdx == i);
                }
            }
        }
    }

    public interface ClickCallback {
        void onIconClick(View v);
    }
}
