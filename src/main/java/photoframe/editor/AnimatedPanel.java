/*
 * A FrameLayout that slides itself in and out with the anim_in and anim_out resources. show and
 * hide both go through runAnimation, which makes the view visible and plays the animation. For
 * hiding, it then sets the view GONE and calls the optional OnHiddenListener when the animation
 * ends. The animating flag is true only while a hide animation runs, and it blocks a second hide
 * in the meantime.
 */
package photoframe.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.mountain.photoframes.R;

public class AnimatedPanel extends FrameLayout {
    private boolean animating = false;

    public interface OnHiddenListener {
        public void onHidden();
    }

    public AnimatedPanel(Context context) {
        super(context);
        resetState();
    }

    public AnimatedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    public AnimatedPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetState();
    }

    private void resetState(){
        animating = false;
    }

    public void show() {
        // During a hide the view stays VISIBLE until the end callback, so a show call in that
        // window does nothing.
        if (this.getVisibility() != VISIBLE) {
            this.runAnimation(this, true, null);
        }
    }

    public void hide(OnHiddenListener onHiddenListener) {
        // Skipping a panel that is already GONE keeps onHidden from being called again for a panel
        // that is already hidden.
        if (!animating && this.getVisibility() != GONE) {
            this.runAnimation(this, false, onHiddenListener);
        }
    }

    public boolean isAnimating() {
        // Always reports false.
        return false;
    }

    private void runAnimation(final View view, final boolean show, final OnHiddenListener onHiddenListener) {
        // Needed for show, since a GONE view would not draw its entrance animation.
        view.setVisibility(VISIBLE);

        Animation animation;
        // Only hide sets the flag; starting a show clears it.
        animating = !show;
        if (show) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_in);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_out);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    // Cleared before the callback, so code in onHidden already sees the panel as
                    // idle.
                    animating = false;
                    view.setVisibility(View.GONE);
                    if (onHiddenListener != null) {
                        onHiddenListener.onHidden();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }
}
