package app.eraser;

import android.view.MotionEvent;
import android.view.View;

/**
 * The eraser's zoom mode: set on the layout that holds the image, it pans that layout with one
 * finger and pinch-zooms it (scale 0.5 to 8, about the fingers' midpoint) with two, through the
 * view's translation and scale. The events arrive in the view's own, already transformed
 * coordinates, so each move is measured from where the gesture started in them. EraserView reads
 * the scale when a drawing mode starts, so the brush keeps its size on screen.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 8f;

    private final MultiTouchDetector detector = new MultiTouchDetector(new PinchHandler());
    private boolean panning = false;
    private float panStartX;
    private float panStartY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event, including single-finger ones, so that a lift ends its
        // gesture.
        detector.onTouchEvent(view, event);
        int action = event.getActionMasked();
        if (event.getPointerCount() != 1 || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // after a pinch, the finger left down starts a new pan on its next move
            panning = false;
            return true;
        }
        if (!panning) {
            panning = true;
            // Fixed for the whole pan. As the view follows the finger, the finger's position in
            // view coordinates moves back towards this point, so each move adds only the offset
            // that remains.
            panStartX = event.getX();
            panStartY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            translate(view, event.getX() - panStartX, event.getY() - panStartY);
        }
        return true;
    }

    private class PinchHandler extends MultiTouchDetector.MultiTouchListener {
        private float startFocusX;
        private float startFocusY;

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            startFocusX = detector.getFocusX();
            startFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {
            // The pivot sits at the gesture's starting focus, so the view scales about the
            // fingers' midpoint without the content jumping.
            movePivot(view, startFocusX, startFocusY);
            translate(view, detector.getFocusX() - startFocusX, detector.getFocusY() - startFocusY);
            // Clamped to 0.5..8; e.g. scale 4 times a factor of 3 gives 12, which is held at 8.
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * detector.getScaleFactor()));
            view.setScaleX(scale);
            view.setScaleY(scale);
            // the factor stays measured from the gesture's start
            return false;
        }
    }

    /** Moves the view by a distance given in its own coordinates. */
    private static void translate(View view, float dx, float dy) {
        float[] vector = { dx, dy };
        // mapVectors applies the view's scale and rotation but not its translation; this turns a
        // local distance into parent pixels, e.g. 10 at scale 2 moves 20.
        view.getMatrix().mapVectors(vector);
        view.setTranslationX(view.getTranslationX() + vector[0]);
        view.setTranslationY(view.getTranslationY() + vector[1]);
    }

    /** Sets the pivot and makes up for the jump it would cause, so the content stays put. */
    private static void movePivot(View view, float pivotX, float pivotY) {
        if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
            // Maps the view's origin into the parent before and after the pivot change; the
            // difference is then taken back out of the translation.
            float[] before = { 0, 0 };
            view.getMatrix().mapPoints(before);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
            float[] after = { 0, 0 };
            view.getMatrix().mapPoints(after);
            view.setTranslationX(view.getTranslationX() - (after[0] - before[0]));
            view.setTranslationY(view.getTranslationY() - (after[1] - before[1]));
        }
    }
}
