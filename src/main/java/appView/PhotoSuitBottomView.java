/*
 * A bottom toolbar of ten icon-and-label items for the photo-suit editor, where a tap either opens
 * a sliding panel or calls the host activity. At construction it creates five adjustment filters
 * and chains them in one GPUImageFilterGroup, which getGPUFilterGroup hands out. When the context
 * is an Activity, it also fills the scroll panel from two parallel resource arrays. A click
 * removes any open panel and then either adds a new panel to the framelayout container or calls
 * the activity; a back press hides the open panel and removes it once hiding finishes. Items 3 to
 * 7 need the host to be a PhotoSuitActivity, and items 2, 8 and 9 need a PhotoBaseActivity,
 * because those casts are unchecked.
 */
package appView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mountain.photoframes.R;
import com.bramerel.frame.PhotoBaseActivity;
import com.bramerel.frame.PhotoSuitActivity;

import app.photoframe.view.PhotoSuitView;

import filters.Adjustments;

import photoframe.editor.AdjustPanel;
import photoframe.editor.AnimatedPanel;
import photoframe.editor.BackgroundPanel;
import photoframe.editor.BottomScrollPanel;
import photoframe.editor.OpacityPanel;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class PhotoSuitBottomView extends
		BottomScrollPanel<Integer[]> {

	/**
	 * The panel now in panelContainer, or null when none is open; onItemClicked replaces it and
	 * the hide callback in consumeBackPress clears it.
	 */
	private AnimatedPanel currentView;
	/**
	 * Holds the open panel; setup finds it by R.id.framelayout, and onItemClicked looks it up
	 * again if it is still null.
	 */
	private android.widget.FrameLayout panelContainer;
	/**
	 * Each of the five filters is created once in init and kept in filterGroup; an adjust item
	 * passes its own filter to the activity through setFilter.
	 */
	private GPUImageFilter brightnessFilter;
	private GPUImageFilter contrastFilter;
	private GPUImageFilter sharpenFilter;
	private GPUImageFilter saturationFilter;
	private GPUImageFilter colorBalanceFilter;
	private Activity activity = null;

	private int[] textIds;
	private int[] iconIds;
	private PhotoSuitView photoSuitView;
	/**
	 * Created with the field and filled in init; getGPUFilterGroup returns this same instance
	 * rather than a copy.
	 */
	private GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

	public PhotoSuitBottomView(Context context) {
		super(context);
		init(context);
	}

	public PhotoSuitBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoSuitBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Both id arrays must keep the same length and order, because setup pairs them by index and
	 * onItemClicked switches on that index (0 background through 9 text).
	 */
	private void init(Context context) {
		brightnessFilter = Adjustments.createFilter(context, Adjustments.AdjustType.BRIGHTNESS);
		contrastFilter = Adjustments.createFilter(context, Adjustments.AdjustType.CONTRAST);
		sharpenFilter = Adjustments.createFilter(context, Adjustments.AdjustType.SHARPEN);
		saturationFilter = Adjustments.createFilter(context, Adjustments.AdjustType.SATURATION);
		colorBalanceFilter = Adjustments.createFilter(context, Adjustments.AdjustType.COLOR_BALANCE);
		// Clearing first leaves the group holding only the filters added below, in brightness,
		// contrast, sharpen, saturation, color balance order.
		filterGroup.getFilters().clear();
		filterGroup.addFilter(brightnessFilter);
		filterGroup.addFilter(contrastFilter);
		filterGroup.addFilter(sharpenFilter);
		filterGroup.addFilter(saturationFilter);
		filterGroup.addFilter(colorBalanceFilter);
		textIds = new int[] { R.string.bg, R.string.opacity, R.string.preview, R.string.brightness, R.string.contrast,
				R.string.sharpness, R.string.saturation, R.string.balance, R.string.sticker, R.string.text };
		iconIds = new int[] { R.mipmap.background, R.mipmap.opacity, R.mipmap.preview, R.mipmap.brightness,
				R.mipmap.contrast, R.mipmap.sharpness, R.mipmap.saturation, R.mipmap.balance, R.mipmap.ic_sticker,
				R.mipmap.ic_text };
		// With a non-Activity context, setup is skipped, so no items are populated and activity
		// stays null.
		if (context instanceof Activity)
			setup((Activity) context);
	}

	/**
	 * Each item is an Integer pair of icon then label; for example, index 3 becomes
	 * {R.mipmap.brightness, R.string.brightness}.
	 */
	private void setup(Activity parentActivity) {
		this.activity = parentActivity;
		List<Integer[]> items = new ArrayList<Integer[]>();
		for (int index = 0; index < textIds.length; index++) {
			Integer[] drawable = new Integer[] { iconIds[index], textIds[index] };
			items.add(drawable);
		}
		super.populate(parentActivity, items);

		// This can be null if the id is not found, which is why onItemClicked repeats the lookup.
		panelContainer = (FrameLayout) findViewById(R.id.framelayout);

	}

	@Override
	public void rotateItems(float degree) {
		super.rotateItems(degree);
	};

	/**
	 * The old panel is removed at once, without its hide step, before the new one is built, so the
	 * container holds at most one panel from this view.
	 */
	@Override
	public void onItemClicked(int item) {
		// Refreshed from the context on every click, so the casts below use the current context
		// whenever it is an Activity.
		if (getContext() instanceof Activity) {
			activity = (Activity) getContext();
		}
		if (currentView != null) {
			if (panelContainer != null)
				panelContainer.removeView(currentView);
			currentView = null;
		}
		if (panelContainer == null) {
			panelContainer = (FrameLayout) findViewById(R.id.framelayout);
		}

		switch (item) {
		case 0:
			currentView = new BackgroundPanel(activity);
			panelContainer.addView(currentView);
			break;
		case 1:
			currentView = new OpacityPanel(activity, photoSuitView);
			panelContainer.addView(currentView);
			break;
		// Preview, sticker and text leave currentView null, so the show step below is skipped and
		// the container stays empty.
		case 2:
			((PhotoBaseActivity) activity).onPreviewClicked();
			break;
		// The filter goes to the activity before the panel exists; only onValueCommitted pushes a
		// value, through applyFilter, and intermediate values from onValueChanged are ignored.
		case 3:
			((PhotoSuitActivity) activity).setFilter(brightnessFilter);
			currentView = new AdjustPanel(activity);
			((AdjustPanel) currentView).setup(activity, new AdjustPanel.AdjustListener() {
				@Override
				public void onValueCommitted(int finalValue) {
					((PhotoSuitActivity) activity).applyFilter(finalValue);
				}

				@Override
				public void onValueChanged(int newValue) {

				}
			}, Adjustments.AdjustType.BRIGHTNESS);
			panelContainer.addView(currentView);
			// Returns instead of breaking, so the brightness panel skips the GONE-then-show step
			// below that the other panels go through.
			return;
		// Cases 4 to 7 repeat case 3 with their own filter and AdjustType, but use break and so
		// reach the show step.
		case 4:
			((PhotoSuitActivity) activity).setFilter(contrastFilter);
			currentView = new AdjustPanel(activity);
			((AdjustPanel) currentView).setup(activity, new AdjustPanel.AdjustListener() {
				@Override
				public void onValueCommitted(int finalValue) {
					((PhotoSuitActivity) activity).applyFilter(finalValue);
				}

				@Override
				public void onValueChanged(int newValue) {

				}
			}, Adjustments.AdjustType.CONTRAST);
			panelContainer.addView(currentView);
			break;
		case 5:
			((PhotoSuitActivity) activity).setFilter(sharpenFilter);
			currentView = new AdjustPanel(activity);
			((AdjustPanel) currentView).setup(activity, new AdjustPanel.AdjustListener() {
				@Override
				public void onValueCommitted(int finalValue) {
					((PhotoSuitActivity) activity).applyFilter(finalValue);
				}

				@Override
				public void onValueChanged(int newValue) {

				}
			}, Adjustments.AdjustType.SHARPEN);
			panelContainer.addView(currentView);
			break;
		case 6:
			((PhotoSuitActivity) activity).setFilter(saturationFilter);
			currentView = new AdjustPanel(activity);
			((AdjustPanel) currentView).setup(activity, new AdjustPanel.AdjustListener() {
				@Override
				public void onValueCommitted(int finalValue) {
					((PhotoSuitActivity) activity).applyFilter(finalValue);
				}

				@Override
				public void onValueChanged(int newValue) {

				}
			}, Adjustments.AdjustType.SATURATION);
			panelContainer.addView(currentView);
			break;
		case 7:
			((PhotoSuitActivity) activity).setFilter(colorBalanceFilter);
			currentView = new AdjustPanel(activity);
			((AdjustPanel) currentView).setup(activity, new AdjustPanel.AdjustListener() {
				@Override
				public void onValueCommitted(int finalValue) {
					((PhotoSuitActivity) activity).applyFilter(finalValue);
				}

				@Override
				public void onValueChanged(int newValue) {

				}
			}, Adjustments.AdjustType.COLOR_BALANCE);
			panelContainer.addView(currentView);
			break;
		case 8:
			((PhotoBaseActivity) activity).showStickerPicker();
			break;
		case 9:
			((PhotoBaseActivity) activity).showTextStickerDialog();
			break;
		}
		// Panels are added, then set GONE, and show brings them in, so each appears through the
		// panel's own show path rather than at once.
		if (currentView != null) {
			currentView.setVisibility(View.GONE);
			currentView.show();
		}

	}

	/**
	 * Changes only the container, not the panel inside it, and does nothing before the container
	 * has been found.
	 */
	public void setViewVisibility(int visibility) {
		if (panelContainer != null) {
			panelContainer.setVisibility(visibility);
		}
	}

	/**
	 * Call this before item 1 is tapped; otherwise OpacityPanel is built with null.
	 */
	public void setPhotoSuitView(PhotoSuitView photoSuitView) {
		this.photoSuitView = photoSuitView;
	}

	/**
	 * Returns true when a panel was open, so the caller can treat the back press as handled.
	 * clearSelection runs right away, while the panel leaves the container only once its hide
	 * finishes.
	 */
	public boolean consumeBackPress() {
		if (currentView != null) {
			if (panelContainer != null) {
				// The panel being hidden, as another may be open by the time it is hidden.
				final AnimatedPanel hiding = currentView;
				currentView.hide(new AnimatedPanel.OnHiddenListener() {
					@Override
					public void onHidden() {
						panelContainer.removeView(hiding);
						if (currentView == hiding) currentView = null;
					}
				});
			}
			clearSelection();
			return true;
		} else {
			return false;
		}

	}

	public GPUImageFilterGroup getGPUFilterGroup() {
		return filterGroup;
	}

	/**
	 * Reports to BottomScrollPanel that items are not selectable.
	 */
	@Override
	public boolean isSelectable() {
		return false;
	}

}
