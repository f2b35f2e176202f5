/*
 * A bottom toolbar of seven icon-and-label items for the simple frame editor. Each tap closes any
 * open panel and then acts on its item. Items 0 and 1 ask a SimplePhotoFrameActivity to pick or
 * take a photo, 2 and 3 open a frame or opacity panel in the framelayout container, and 4 to 6 ask
 * a PhotoBaseActivity for preview, sticker or text. A back press tells the dismiss listener, if
 * one is set, and then hides the open panel, removing it from the container once hiding finishes;
 * currentView and panelContainer carry that state between calls.
 */
package appView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mountain.photoframes.R;
import com.bramerel.frame.PhotoBaseActivity;
import com.bramerel.frame.SimplePhotoFrameActivity;

import app.photoframe.view.SimplePhotoFrameView;

import photoframe.editor.AnimatedPanel;
import photoframe.editor.BottomScrollPanel;
import photoframe.editor.OpacityPanel;
import photoframe.editor.SimpleFramePanel;

import java.util.ArrayList;
import java.util.List;

public class SimpleFrameBottomView extends
    BottomScrollPanel<Integer[]> {

  /**
   * Parallel arrays; setup pairs them by index, so their order must match the switch in
   * onItemClicked.
   */
  private int[] textIds;
  private int[] iconIds;
  private AnimatedPanel currentView;
  private android.widget.FrameLayout panelContainer;
  private Activity activity = null;
  private SimplePhotoFrameView frameView;

  public SimpleFrameBottomView(Context context) {
    super(context);
    init(context);
  }

  public SimpleFrameBottomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SimpleFrameBottomView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);

  }

  private void init(Context context) {

    textIds = new int[] { R.string.image,R.string.camera,R.string.frame, R.string.opacity, R.string.preview, R.string.sticker, R.string.text };
    iconIds = new int[] { R.mipmap.ic_gallery,R.mipmap.ic_camera,R.mipmap.ic_frame,R.mipmap.opacity,
        R.mipmap.preview, R.mipmap.ic_sticker, R.mipmap.ic_text };

    // A non-Activity context skips setup, leaving the toolbar with no items.
    if (context instanceof Activity)
      setup((Activity) context);
  }

  private void setup(Activity parentActivity) {
    this.activity = parentActivity;
    List<Integer[]> items = new ArrayList<Integer[]>();
    for (int index = 0; index < textIds.length; index++) {
      Integer[] drawable = new Integer[] {iconIds[index], textIds[index]};
      items.add(drawable);
    }
    super.populate(parentActivity, items);

    // This can be null if the id is not found; onItemClicked looks it up again.
    panelContainer = (FrameLayout) findViewById(R.id.framelayout);

  }

  @Override
  public void rotateItems(float degree) {
    super.rotateItems(degree);
  };

  @Override
  public void onItemClicked(int item) {
    // A local variable shadows the field, so every click uses the current context, and it stays
    // null when the context is not an Activity.
    Activity activity = null;
    if (getContext() instanceof Activity) {
      activity = (Activity) getContext();
    }
    // The open panel is removed at once, without its hide step, so only one panel from this view
    // is ever in the container.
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
        ((SimplePhotoFrameActivity)activity).pickPhotoFromGallery();
        break;
      case 1:
        ((SimplePhotoFrameActivity)activity).takePhotoWithCamera();
        break;
      case 2:
        // The frame and opacity panels are the only items that set currentView; all the others
        // hand off to the activity.
        currentView = new SimpleFramePanel(activity);
        
        panelContainer.addView(currentView);
        break;
      case 3:
        // frameView is null until setFrameView is called.
        currentView = new OpacityPanel(activity, frameView);
        panelContainer.addView(currentView);
        break;
      case 4:
        ((PhotoBaseActivity) activity).onPreviewClicked();
        break;
      case 5:
        ((PhotoBaseActivity) activity).showStickerPicker();
        break;
      case 6:
        ((PhotoBaseActivity) activity).showTextStickerDialog();
        break;

    }
    // Each new panel is set GONE and then brought in through its own show path.
    if (currentView != null) {
      currentView.setVisibility(View.GONE);
      currentView.show();
    }

  }

  /**
   * The listener hears true on every back press, even when no panel is open and false is returned.
   */
  public boolean consumeBackPress() {
    if (dismissListener!=null) {
      dismissListener.onDismiss(true);
    }
    
    if (currentView != null) {
      if (panelContainer != null) {
        // The panel being hidden, as another may be open by the time it is hidden.
        final AnimatedPanel hiding = currentView;
        // The view is removed only after the hide finishes, and currentView is cleared only if no
        // newer panel has replaced it by then.
        currentView.hide(new AnimatedPanel.OnHiddenListener() {
          @Override
          public void onHidden() {
            panelContainer.removeView(hiding);
            if (currentView == hiding) currentView = null;
          }
        });
      }
      // The selection is cleared right away, without waiting for the hide.
      clearSelection();
      return true;
    } else {
      return false;
    }

  }
  /**
   * Must be set before item 3 is tapped, since OpacityPanel receives this field.
   */
  public void setFrameView(SimplePhotoFrameView frameView) {
    this.frameView = frameView;
  }
  /**
   * Stays null unless assigned, in which case consumeBackPress skips the callback.
   */
  private OnDismissListener dismissListener;
  
  public static interface OnDismissListener{
    public void onDismiss(boolean isDismiss);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }
}
