/*
 * The frame strip used by SimplePhotoFrameActivity: a tap remembers the index and loads that
 * frame, and the fixed icon opens the activity's frame chooser.
 */
package photoframe.editor;

import android.content.Context;

import com.bramerel.frame.SimplePhotoFrameActivity;

public class SimpleFramePanel extends FrameSuitPanel {
    /**
     * loadFrames reads this during the superclass constructor, before this initializer runs; the
     * default 0 gives the same result.
     */
    private int selected = 0;

    public SimpleFramePanel(Context context) {
        super(context);
    }

    @Override
    public int getSelected() {
        return selected;
    }

    @Override
    public void onItemClicked(int tag) {
        selected = tag;
        ((SimplePhotoFrameActivity) getContext()).loadAssetBitmap(getFrame(selected));
    }

    @Override
    public void onStaticIconClick() {
        super.onStaticIconClick();
        ((SimplePhotoFrameActivity) getContext()).showFrameChooser();
    }
}
