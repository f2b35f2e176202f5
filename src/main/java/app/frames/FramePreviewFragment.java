/*
 * Shows the preview bitmap held by BitmapCache and lets the user drag it with one finger, or
 * pinch-zoom and twist it with two, by editing an image matrix. On finger down, matrix is copied
 * to savedMatrix. Drag and scale moves rebuild matrix from that copy, so those offsets are
 * measured from the gesture start instead of adding up each event. The view calls release on the
 * shared cache when it is destroyed.
 */
package app.frames;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.eraser.BitmapCache;

import com.mountain.photoframes.R;

public class FramePreviewFragment extends Fragment implements View.OnTouchListener {
    private ImageView imageView;
    private float startAngle = 0F;
    private float angle = 0F;
    private float[] pointerCoords = null;
    private float initialSpread = 1F;
    private PointF lastTouch = new PointF(), midPoint = new PointF();
    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();

    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger zoom and rotate.
     */
    private int touchMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.previewframenet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdHelper.showBanner(getContext(), (LinearLayout) view.findViewById(R.id.adConatiner));
        imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setOnTouchListener(this);

        Bitmap bitmap = BitmapCache.getInstance().getPreviewBitmap();
        // A recycled bitmap cannot be drawn, so it is handled like a missing one.
        if(bitmap==null||bitmap.isRecycled()){
            Toast.makeText(getContext(),"Preview not available",Toast.LENGTH_SHORT).show();
        }else{
            imageView.setImageBitmap(bitmap);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BitmapCache.getInstance().release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index, so second-finger events match the POINTER_DOWN and
        // POINTER_UP cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                lastTouch.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the finger still down does not resume
                // dragging until a new ACTION_DOWN.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {   //DRAG
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                } else if (touchMode == 2) {
                    float currSpread = spacing(event);
                    // Spreads of 10 px or less are skipped to avoid wild ratios. With fingers 200
                    // px apart at start and 300 px now, the scale is 1.5 about the starting
                    // midpoint.
                    if (currSpread > 10f) {
                        matrix.set(savedMatrix);
                        float scale = currSpread / initialSpread;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if (pointerCoords != null && event.getPointerCount() == 2) {    // determine the angle to rotate the matrix
                        angle = rotation(event);
                        // Measured from the angle at pointer down: a start of 30° and a current
                        // 75° rotate 45° about the current midpoint.
                        float delta = angle - startAngle;
                        midPoint(midPoint, event);
                        matrix.postRotate(delta, midPoint.x, midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initialSpread = spacing(event);
                if (initialSpread > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    touchMode = 2;
                }

                // Fill in the starting points of the finger coordinates
                pointerCoords = new float[4]; // always 4 for 2 fingers (x,y)
                // These are recorded even when the spread is 10 px or less, which enables the
                // rotation branch while the mode stays unchanged.
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);

                startAngle = rotation(event); // calculate the starting angle
                break;
        }
        imageView.setImageMatrix(matrix);
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * atan2 of the vector from the second finger to the first, in degrees between -180 and 180.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
}
