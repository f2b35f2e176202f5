package app.eraser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture detector: it reports the focus (midpoint), the span ratio and the span
 * vector of the first two pointers. The scale factor is measured against the span of the last
 * event after which the listener's onScale returned true, or else against the gesture's start.
 */
public class MultiTouchDetector {
    private final MultiTouchListener listener;
    private final RotationTracker currentSpanVector = new RotationTracker();
    private boolean inProgress = false;
    private float focusX;
    private float focusY;
    private float currentSpan;
    private float previousSpan;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds an event; a gesture begins when two pointers are down and ends when one is lifted.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Any lift ends the gesture, even with two or more fingers still down; returning true
        // keeps the event stream coming.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < 2) {
            inProgress = false;
            return true;
        }
        measure(event);
        // The reference span starts here. When onScaleBegin returns false, the next event asks it
        // again.
        if (!inProgress) {
            previousSpan = currentSpan;
            inProgress = listener.onScaleBegin(view, this);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (listener.onScale(view, this)) {
                previousSpan = currentSpan;
            }
        }
        return true;
    }

    private void measure(MotionEvent event) {
        // Only pointers 0 and 1 count; a third finger is ignored.
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
        currentSpanVector.set(x1 - x0, y1 - y0);
        currentSpan = (float) Math.hypot(x1 - x0, y1 - y0);
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /** Current span over the reference span; 1 when the reference span is zero. */
    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }

    /** The vector from the first pointer to the second, as of the last event. */
    public RotationTracker getCurrentSpanVector() {
        return currentSpanVector;
    }

    /**
     * Hears a gesture. onScaleBegin returns whether to follow the gesture; onScale returns whether
     * the next scale factor is measured from this event (true) or still from the older one.
     */
    public abstract static class MultiTouchListener {
        public abstract boolean onScaleBegin(View view, MultiTouchDetector detector);

        public abstract boolean onScale(View view, MultiTouchDetector detector);
    }
}
