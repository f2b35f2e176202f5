package appView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mountain.photoframes.R;
import com.bramerel.frame.FeatureEraserActivity;

import app.eraser.EraserView;

import photoframe.editor.AnimatedPanel;
import photoframe.editor.BottomScrollPanel;
import photoframe.editor.EraseSeekPanel;
import photoframe.editor.MagicSeekPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom toolbar of the background eraser: four {icon, label} tools (auto, erase, restore, zoom)
 * that switch the FeatureEraserActivity's mode; auto, erase and restore also open their seek
 * panel in the framelayout container. The tile of the current tool stays highlighted.
 */
public class EraseBottomView extends BottomScrollPanel<Integer[]> {
    /**
     * The zoom tile's index; it must match its place in the arrays in init.
     */
    private static final int ITEM_ZOOM = 3;

    private AnimatedPanel currentView;
    private FrameLayout panelContainer;
    private EraserView eraseView;

    public EraseBottomView(Context context) {
        super(context);
        init(context);
    }

    public EraseBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EraseBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Order must match the switch cases in onItemClicked.
        int[] textIds = new int[] { R.string.auto, R.string.erase, R.string.restore, R.string.zoom };
        int[] iconIds = new int[] { R.mipmap.ic_auto, R.mipmap.ic_erase, R.mipmap.ic_restore, R.mipmap.ic_zoom };
        // Tiles are built only for an Activity context, because populate takes an Activity;
        // otherwise panelContainer stays null.
        if (context instanceof Activity) {
            List<Integer[]> items = new ArrayList<Integer[]>();
            for (int index = 0; index < textIds.length; index++) {
                items.add(new Integer[] { iconIds[index], textIds[index] });
            }
            populate((Activity) context, items);
            panelContainer = (FrameLayout) findViewById(R.id.framelayout);
        }
    }

    /**
     * Hands over the editor the panels work on. The editor starts in zoom mode, so that tile is
     * marked.
     */
    public void setEraseView(EraserView eraseView) {
        this.eraseView = eraseView;
        selectItem(ITEM_ZOOM);
    }

    /** Tools are ignored until the editor exists, so nothing is marked before that. */
    @Override
    public boolean isSelectable() {
        return eraseView != null;
    }

    @Override
    public void onItemClicked(int item) {
        if (eraseView == null) {
            return;
        }
        // The host must be a FeatureEraserActivity; any other host throws ClassCastException here.
        FeatureEraserActivity activity = (FeatureEraserActivity) getContext();
        // At most one panel sits in the container: the open one is dropped at once.
        if (currentView != null) {
            panelContainer.removeView(currentView);
            currentView = null;
        }
        switch (item) {
            case 0:
                activity.setMode(FeatureEraserActivity.EraseMode.AUTO);
                // Auto uses EraseSeekPanel, while erase and restore share MagicSeekPanel.
                currentView = new EraseSeekPanel(activity, eraseView);
                break;
            case 1:
                activity.setMode(FeatureEraserActivity.EraseMode.ERASE);
                currentView = new MagicSeekPanel(activity, eraseView);
                break;
            case 2:
                activity.setMode(FeatureEraserActivity.EraseMode.RESTORE);
                currentView = new MagicSeekPanel(activity, eraseView);
                break;
            // Zoom opens no panel, so the container stays empty after the removal above.
            case ITEM_ZOOM:
                activity.setMode(FeatureEraserActivity.EraseMode.ZOOM);
                break;
        }
        if (currentView != null) {
            panelContainer.addView(currentView);
            // Set to GONE first, so that show starts from a hidden panel.
            currentView.setVisibility(View.GONE);
            currentView.show();
        }
    }

    /**
     * Closes the open panel (the tool stays in force); true when there was one to close.
     */
    public boolean consumeBackPress() {
        if (currentView == null) {
            return false;
        }
        final AnimatedPanel closing = currentView;
        // Cleared before the hide animation ends. A tool chosen in the meantime adds its own panel
        // next to this one, and the listener removes only this one.
        currentView = null;
        closing.hide(new AnimatedPanel.OnHiddenListener() {
            @Override
            public void onHidden() {
                panelContainer.removeView(closing);
            }
        });
        return true;
    }
}
