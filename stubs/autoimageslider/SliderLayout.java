// Stand-in for the auto image slider library's SliderLayout (autoimageslider.SliderLayout).
package autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows its slides one at a time, moving on to the next every few seconds while attached to a
 * window.
 */
public class SliderLayout extends FrameLayout {

    /** Page indicator styles. The stand-in draws no indicator, so hiding it is the only one. */
    public enum IndicatorAnimation { HIDE }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                getChildAt(current).setVisibility(View.GONE);
                current = (current + 1) % getChildCount();
                getChildAt(current).setVisibility(View.VISIBLE);
            }
            handler.postDelayed(this, scrollTimeMs);
        }
    };
    private long scrollTimeMs = 2000;
    private int current;

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No indicator is drawn, so there is nothing to set: HIDE is how it always looks. */
    public void setIndicatorAnimation(IndicatorAnimation animation) {
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMs = seconds * 1000L;
        if (isAttachedToWindow()) {
            handler.removeCallbacks(advance);
            handler.postDelayed(advance, scrollTimeMs);
        }
    }

    /** Adds a slide after the others; the first one added shows first. */
    public void addSlider(SliderView slide) {
        slide.setVisibility(getChildCount() == current ? View.VISIBLE : View.GONE);
        addView(slide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.postDelayed(advance, scrollTimeMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
