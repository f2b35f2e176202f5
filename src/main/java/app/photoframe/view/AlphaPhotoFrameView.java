/*
 * Base layout for frame views that set and read frame and photo opacity as integers; its own
 * methods store nothing, and both getters return zero.
 */
package app.photoframe.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class AlphaPhotoFrameView extends RelativeLayout {

	public AlphaPhotoFrameView(Context context) {
		super(context);
	}

	public void setFrameAlphaValue(int progress) {
	}

	public int getFrameAlphaValue() {
		return 0;
	}

	public void setBitmapAlphaValue(int progress) {
	}

	public int getBitmapAlphaValue() {
		return 0;
	}
}
