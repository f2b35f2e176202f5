/*
 * Stacks a user photo and a frame image in one layout and lets the user drag, pinch-zoom and twist
 * the photo. Each touch event rebuilds a photo matrix from a snapshot taken when fingers go down,
 * and the matrix is pushed to the photo view after every event. Frames that are not taller than
 * wide are turned 90 degrees, and the rotation listener hears when that orientation changes. Each
 * new frame fades in and then takes the stored frame alpha; both alpha values are kept as integers
 * and divided by 255 for the views.
 */
package app.photoframe.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mountain.photoframes.R;
import com.bramerel.frame.SimplePhotoFrameActivity;

/**
 * Acts as its own touch listener; unlike PhotoSuitView, it sends no touch callbacks and has no
 * edge effect.
 */
public class SimplePhotoFrameView extends AlphaPhotoFrameView implements
		View.OnTouchListener {

	private ImageView sourceImageView;
	private ImageView frameImageView;
	private Bitmap frameBitmap;
	private Bitmap sourceBitmap;
	private SimplePhotoFrameActivity.FrameRotationListener rotationListener;
	/**
	 * True while the shown frame is the turned one, so animateSaveButton fires only when the
	 * orientation changes.
	 */
	private boolean rotated = false;

	// alpha values for bitmap & frame
	private int frameAlpha = 255;
	private int bitmapAlpha = 255;

	// touch controller variables
	private float scale = 1f;
	private float startAngle = 0f;
	private float angle = 0f;
	/**
	 * Filled when a second finger goes down; moves only check it for null before twisting the
	 * photo.
	 */
	private float[] pointerCoords = null;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private Matrix savedMatrix = new Matrix();
	/**
	 * imageMatrix is the photo's live transform; savedMatrix is its copy at the last finger down,
	 * and drag and scale rebuild imageMatrix from it on each move.
	 */
	private Matrix imageMatrix = new Matrix();
	private static final int MOVE = 1;
	private static final int ZOOM = 2;
	private static final int TOUCH_MODE_NONE = 0;
	// touch mode, 0=nothing, 1=drag, 2=pinch
	private int touchMode = TOUCH_MODE_NONE;

	public SimplePhotoFrameView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View selfView = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.simple_photo_frame_view, this, true);
		this.sourceImageView = ((ImageView) selfView.findViewById(R.id.srcImageView));
		this.frameImageView = ((ImageView) selfView.findViewById(R.id.dstImageView));

		setOnTouchListener(this);
	}

	public void setImageBitmap(Bitmap bitmap) {
		if ((bitmap == null) || (bitmap.isRecycled()))
			return;
		// The previous photo is recycled here, so callers hand over each bitmap they pass and must
		// not reuse an earlier one.
		if ((this.sourceBitmap != null) && (!this.sourceBitmap.isRecycled()))
			this.sourceBitmap.recycle();
		this.sourceBitmap = bitmap;
		this.sourceImageView.setImageBitmap(this.sourceBitmap);

		// Reapplies the stored photo alpha so a new photo keeps the opacity chosen earlier.
		this.sourceImageView.setAlpha(this.bitmapAlpha / 255.0F);
	}

	public void setFrameBitmap(Bitmap bitmap) {

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		if ( this.frameBitmap != null && !this.frameBitmap.isRecycled()) {
			this.frameBitmap.recycle();
		}

		// Example: a 400x600 frame stays upright, while a 600x400 or square frame is turned 90
		// degrees; the listener hears 90 only if the previous frame was not turned.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			if (rotated) {
				rotated = false;
				if (rotationListener != null) {
					rotationListener.animateSaveButton(0f);
				}
			}
			// portrait frame keeps its orientation
			this.frameBitmap = rotateBitmap(bitmap, 0f,true);
		} else {
			if (!rotated) {
				rotated = true;
				if (rotationListener != null) {
					rotationListener.animateSaveButton(90f);
				}
			}
			// rotate by 90 degree
			this.frameBitmap = rotateBitmap(bitmap, 90f, true);
		}

		this.frameImageView.setBackground(new BitmapDrawable(getResources(), this.frameBitmap));

		// Logs the size after any rotation, so a turned frame shows swapped width and height.
		Log.i("Simplefv", "final Bitmap Width:" + this.frameBitmap.getWidth() + " & Height:" + this.frameBitmap.getHeight());

		animateFadeIn();
	}

	/**
	 * Fades the frame view over 500 ms, then reapplies frameAlpha so the user's setting wins once
	 * the fade ends.
	 */
	private void animateFadeIn() {
		ValueAnimator animator = ValueAnimator.ofFloat(new float[] { 0.50980395F, 1.0F });
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (SimplePhotoFrameView.this.frameImageView != null)
					SimplePhotoFrameView.this.frameImageView.setAlpha(animation.getAnimatedFraction());
			}
		});

		animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						SimplePhotoFrameView.this.frameImageView.setAlpha(SimplePhotoFrameView.this.frameAlpha / 255.0F);
					}
				});

		animator.setDuration(500L);
		animator.start();
	}

	@Override
	public void setFrameAlphaValue(int progress) {
		this.frameAlpha = progress;
		// A running fade-in keeps changing the view alpha and reapplies this value only when it
		// ends.
		this.frameImageView.setAlpha(this.frameAlpha / 255.0F);
	}

	@Override
	public int getFrameAlphaValue() {
		return frameAlpha;
	}

	@Override
	public void setBitmapAlphaValue(int progress) {
		this.bitmapAlpha = progress;
		this.sourceImageView.setAlpha(this.bitmapAlpha / 255.0F);
	}

	@Override
	public int getBitmapAlphaValue() {
		return this.bitmapAlpha;
	}

	/**
	 * Returns a new filtered bitmap drawn through the rotation; createBitmap sizes it to the
	 * rotated bounds, so 90 degrees swaps width and height.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, float rotateDegree, boolean recycleSource) {

		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		if (recycleSource && bitmap != null && !bitmap.isRecycled()) {
			bitmap.isRecycled();
		}

		return rotatedBitmap;
	}

    /**
     * ACTION_MASK strips the pointer index so secondary fingers match their cases. Every path
     * returns true, so the rest of the gesture keeps arriving.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // single finger down
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = MOVE;
                break;
            // multi touch initiated
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting finger distance, used later as the zoom divisor; ZOOM starts only
                // above 10 pixels. Example: fingers moving from 80 to 120 pixels apart scale the
                // photo by 1.5.
                scale = spacing(event);
                // if distance between two fingers is greater than 10
                if (scale > 10f) {
                    savedMatrix.set(imageMatrix);
                    midPoint(midPoint, event);
                    touchMode = ZOOM;
                }

                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);

                // Start angle of the finger line; moves rotate by the change from it.
                startAngle = rotation(event);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger ends the gesture until another finger goes down.
                touchMode = TOUCH_MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    // drag image
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY()
                            - startPoint.y);
                } else if (touchMode == ZOOM) {
                    // pinch zooming
                    float newDistance = spacing(event);

                    // scale image
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        float tscale = newDistance / scale;
                        // Scaling is rebuilt from savedMatrix about the midpoint taken at pointer
                        // down.
                        imageMatrix.postScale(tscale, tscale, midPoint.x, midPoint.y);
                    }

                    // rotate image
                    if (pointerCoords != null && event.getPointerCount() == 2) {
                        // Example: a finger line turning from 10 to -20 degrees rotates the photo
                        // by -30 about the fresh midpoint.
                        angle = rotation(event);
                        float rotate = angle - startAngle;
                        midPoint(midPoint, event);
                        imageMatrix.postRotate(rotate, midPoint.x, midPoint.y);
                    }

                }
                invalidate();
                break;
        }

        sourceImageView.setImageMatrix(imageMatrix);

        return true;
    }

    // Determine the space between the first two touch fingers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Example: fingers at (0,0) and (30,40) are 50 pixels apart.
        return (float) Math.sqrt((x * x) + (y * y));
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2f;
        float y = (event.getY(0) + event.getY(1)) / 2f;
        point.set(x, y);
    }

    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives degrees from -180 to 180 for the vector from the second finger to the first.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public void setOnFrameRotation(SimplePhotoFrameActivity.FrameRotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }
}
