// Stand-in for the auto image slider library's SliderView (autoimageslider.SliderView).
package autoimageslider;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One slide of a {@link SliderLayout}: a view showing the image at a file path or a
 * file:///android_asset/ Uri.
 */
public class SliderView extends ImageView {

    private String imagePath;

    public SliderView(Context context) {
        super(context);
    }

    /** Shows the image at the path (loaded off the main thread). */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        Glide.with(getContext()).load(imagePath).into(this);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImageScaleType(ScaleType scaleType) {
        setScaleType(scaleType);
    }

    public void setOnSliderClickListener(final OnSliderClickListener listener) {
        setOnClickListener(v -> listener.onSliderClick(this));
    }

    /** Hears a tap on the slide. */
    public interface OnSliderClickListener {
        void onSliderClick(SliderView slider);
    }
}
