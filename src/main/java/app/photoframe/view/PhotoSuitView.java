/*
 * Shows a user photo and a frame image in two stacked image views, and lets the user drag,
 * pinch-zoom and twist the photo with one or two fingers. Touch events rebuild one photo matrix
 * from a snapshot taken when fingers go down, and the matrix is pushed to the photo view after
 * every event; when a finger lifts, a listener receives the photo redrawn through that matrix.
 * Frames that are not taller than wide are turned 90 degrees, and a rotation listener hears when
 * that orientation changes. An edge effect runs on a worker thread: the photo's alpha shape is
 * blurred and used to mask a cached texture, and the result replaces the photo on the UI thread.
 */
package app.photoframe.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.eraser.BitmapCache;
import com.mountain.photoframes.R;
import com.bramerel.frame.SimplePhotoFrameActivity;

/**
 * Acts as its own touch listener, registered in initViews, so every touch on the layout reaches
 * onTouch.
 */
public class PhotoSuitView extends AlphaPhotoFrameView implements
		View.OnTouchListener{

	private ImageView sourceImageView;
	private ImageView frameImageView;
	private Bitmap frameBitmap;
	private Bitmap sourceBitmap;
    private PhotoViewTouchListener touchListener;
    private SimplePhotoFrameActivity.FrameRotationListener rotationListener;
    /**
     * True while the shown frame is the turned one, so animateSaveButton fires only when the
     * orientation differs from the previous frame's.
     */
    private boolean rotated = false;

	// alpha values for bitmap & frame
	private int frameAlpha = 255;
	/**
	 * Both alpha values are divided by 255 for the views, so 255 gives 1.0 and 0 hides the view.
	 */
	private int bitmapAlpha = 255;

	// touch controller variables
	private float scale = 1f;
	private float startAngle = 0f;
	private float angle = 0f;
	/**
	 * Filled when a second finger goes down; ACTION_MOVE only checks it for null, so twisting is
	 * possible only after a second finger has landed.
	 */
	private float[] pointerCoords = null;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * savedMatrix is imageMatrix as it was at the last finger down; drag and scale rebuild
	 * imageMatrix from it on each move instead of adding to the previous move.
	 */
	private Matrix savedMatrix = new Matrix();
	private Matrix imageMatrix = new Matrix();
	private static final int MOVE = 1;
	private static final int ZOOM = 2;
	private static final int TOUCH_MODE_NONE = 0;
	// touch mode, 0=nothing, 1=drag, 2=pinch
	private int touchMode = TOUCH_MODE_NONE;

	/**
	 * onTouchDown fires on the first finger down; onTouchUp receives a new bitmap of the photo
	 * drawn through the current matrix.
	 */
	public interface PhotoViewTouchListener {
		void onTouchUp(Bitmap source);
		void onTouchDown();
	}

	public PhotoSuitView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View selfView = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.photo_suit_view, this, true);
		sourceImageView = (ImageView) selfView.findViewById(R.id.srcImageView);
		frameImageView = (ImageView) selfView.findViewById(R.id.dstImageView);

		setOnTouchListener(this);
	}

    public void setPhotoViewTouchListener(PhotoViewTouchListener editingListener) {
        this.touchListener = editingListener;
    }

    public void setBitmapEdge(final Bitmap source) {
        if (source == null || source.isRecycled()) {
            return;
        }

        // A radius of 10 makes the inner mask 20 pixels narrower and shorter and the outer mask 20
        // pixels wider and taller than the photo.
        applyEdge(source, 10);

    }

	public void setImageBitmap(Bitmap bitmap) {

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		// The previous photo is recycled before the new one is stored, so a caller must stop using
		// any bitmap it passed in earlier.
		if ( sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}
		sourceBitmap = bitmap;
		sourceImageView.setImageBitmap(sourceBitmap);

	}

	public void setFrameBitmap(Bitmap bitmap) {

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		if ( frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
		}

		// A frame taller than wide is redrawn at 0 degrees; a square or wide frame is turned 90
		// degrees. Example: a 600x400 frame becomes 400x600, and the listener is told 90 only if
		// the previous frame was upright.
		if (bitmap.getHeight() > bitmap.getWidth()) {
            if (rotated) {
                rotated = false;
                if (rotationListener != null) {
                    rotationListener.animateSaveButton(0f);
                }
            }
			// portrait frame keeps its orientation
			frameBitmap = rotateBitmap(bitmap, 0f,true);
		} else {
            if (!rotated) {
                rotated = true;
                if (rotationListener != null) {
                    rotationListener.animateSaveButton(90f);
                }
            }
			// rotate by 90 degree
			frameBitmap = rotateBitmap(bitmap, 90f, true);
		}

		// The frame is set as a background, and imageMatrix is only ever given to the photo view,
		// so gestures never move the frame.
		frameImageView.setBackground(new BitmapDrawable(getResources(),
				frameBitmap));

		animateFadeIn();

	}

	/**
	 * Returns a new filtered bitmap drawn through a rotation matrix; createBitmap sizes it to the
	 * rotated bounds, so a 90-degree turn swaps width and height.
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
	 * Fades the frame view over 500 ms; when the fade ends, the user's frame alpha is reapplied so
	 * the animation does not leave its own value behind.
	 */
	private void animateFadeIn() {
		ValueAnimator animator = ValueAnimator.ofFloat(0.50980395f, 1f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (frameImageView != null) {
					frameImageView.setAlpha(animation.getAnimatedFraction());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				frameImageView.setAlpha((float) frameAlpha / 255);
			}
		});
		animator.setDuration(500l);
		animator.start();
	}

	@Override
	public void setFrameAlphaValue(int progress) {
		this.frameAlpha = progress;
		// Takes effect at once, but a running fade-in keeps changing the view alpha until it ends
		// and then reapplies this value.
		frameImageView.setAlpha((float) frameAlpha / 255);
	}

	@Override
	public int getFrameAlphaValue() {
		return this.frameAlpha;
	}

	@Override
	public void setBitmapAlphaValue(int progress) {
		this.bitmapAlpha = progress;
		// Only the photo view's alpha changes; the bitmap itself is untouched.
		sourceImageView.setAlpha((float) bitmapAlpha / 255);
	}

	@Override
	public int getBitmapAlphaValue() {
		return this.bitmapAlpha;
	}

		
	/**
	 * Returns at once; the edged bitmap replaces the photo later, on the UI thread.
	 */
	public void applyEdge(final Bitmap source, int radius) {
		
		if( source == null || source.isRecycled()) {
			return;
		}
		
		applyEdgeAsync(source, radius);
	}

	/**
	 * Masking with ACTION_MASK strips the pointer index, so pointer down and up match for any
	 * finger. Every path returns true, so the view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// handle touch events here
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// single finger down
		case MotionEvent.ACTION_DOWN:
            if (touchListener != null) {
                touchListener.onTouchDown();
            }
			// Snapshot of the matrix and finger position; drag offsets are measured from this
			// point.
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = MOVE;
			break;
		// multi touch initiated
		case MotionEvent.ACTION_POINTER_DOWN:
			// scale keeps the starting finger distance, and later moves divide by it to get the
			// zoom factor. Only a distance above 10 pixels switches to ZOOM; otherwise touchMode
			// stays MOVE. Example: fingers 100 pixels apart that spread to 150 give a factor of
			// 1.5 about the midpoint.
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

			// Angle between the two fingers at the start; moves rotate by the change from this
			// value.
			startAngle = rotation(event);

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any one finger ends the gesture, so later moves do nothing until another
			// finger goes down.
			touchMode = TOUCH_MODE_NONE;
            if (touchListener != null && sourceBitmap != null) {
                // The listener gets a new bitmap of the photo with the current matrix applied; with
                // no photo set yet it hears nothing.
                touchListener.onTouchUp(Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageMatrix, true));
            }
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
                    // Scaling restarts from savedMatrix, so the factor is relative to the gesture
                    // start, not to the previous move.
                    imageMatrix.set(savedMatrix);
                    float tscale = newDistance / scale;
                    imageMatrix.postScale(tscale, tscale, midPoint.x, midPoint.y);
                }

                // rotate image
                if (pointerCoords != null && event.getPointerCount() == 2) {
                    // Posted after the scale step, so when that step has reset the matrix, the
                    // turn is measured from the gesture start. Example: a finger line at 30
                    // degrees that turns to 75 rotates the photo 45 degrees about the current
                    // midpoint.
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
		// atan2 returns degrees from -180 to 180 for the vector running from the second finger to
		// the first.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

    public void setOnFrameRotation(SimplePhotoFrameActivity.FrameRotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    /**
     * Builds the edged bitmap on a new thread and posts it to the UI thread, where it replaces the
     * photo and is stored in BitmapCache. The one-element array passes the worker's result to the
     * inner runnable. The context must be an Activity, or the cast throws.
     */
    private void applyEdgeAsync(final Bitmap source, final int radius) {

        final Bitmap[] result = new Bitmap[1];
        new Thread(new Runnable() {
            @Override
            public void run() {

                result[0] = createEdgedBitmap(source, radius);

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When createEdgedBitmap fails, result[0] is null: setImageBitmap ignores
                        // it and keeps the current photo, but the null is still passed to the
                        // cache.
                        setImageBitmap(result[0]);
                        BitmapCache.getInstance().setEdgedBitmap(result[0]);
                        invalidate();
                    }
                });
            }
        }).start();
    }

	
	
	/**
	 * Create the bitmap vignette for the ImageBitmap
	 * 
	 */
	private Bitmap createEdgedBitmap(Bitmap source, int radius) {

		// SRC_IN keeps source pixels only where the destination has alpha, so the texture,
		// stretched to the photo's size, survives only where both the outer and the inner mask are
		// set. Only the photo's alpha is used; none of its colours reach the output.
		try {

			// 2. Create a vignette for the bitmaps
			Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
			Bitmap textureBitmap = BitmapCache.getInstance().getTextureBitmap();
			textureBitmap = Bitmap.createScaledBitmap(textureBitmap, source.getWidth(), source.getHeight(), false);
			
			Bitmap[] bitmaps = createBlurMasks(source, radius);

			Canvas canvas = new Canvas();
			canvas.setBitmap(result);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmaps[1], 0f, 0f, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(textureBitmap, 0f, 0f, paint);

			// 3. Create another vignette to make the bitmap transparent for edges only
			Bitmap edgeBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
			Canvas edgeCanvas = new Canvas();
			edgeCanvas.setBitmap(edgeBitmap);
			Paint edgePaint = new Paint();
			edgePaint.setAntiAlias(true);
			edgeCanvas.drawBitmap(bitmaps[0], 0f, 0f, edgePaint);
			edgePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			edgeCanvas.drawBitmap(result, 0f, 0f, edgePaint);

			bitmaps[0].recycle();
			bitmaps[1].recycle();

            // createScaledBitmap returns the cached texture itself when its size already matches,
            // and that instance must stay usable in the cache.
            if (textureBitmap != BitmapCache.getInstance().getTextureBitmap()) textureBitmap.recycle();
			// Every temporary bitmap is recycled; only edgeBitmap is handed to the caller.
			result.recycle();
			
			return edgeBitmap;
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}

		// Reached only after an exception or OutOfMemoryError, so callers get null.
		return null;
	}
	
	/**
	 * Returns the inner mask at index 0 and the outer mask at index 1; createEdgedBitmap depends
	 * on that order.
	 */
	private Bitmap[] createBlurMasks(Bitmap bitmap, int radius) {
		// 1. Create a Bitmap that has has a blur effect
		Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		// Keeping only the alpha makes the masks follow the photo's shape.
		Bitmap alphaBitmap = bitmap.extractAlpha();

		// paint the alpha bitmap on the blurredBitmap to have the original
		// shape with blur
		Canvas canvas = new Canvas();
		canvas.setBitmap(blurredBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
		canvas.drawBitmap(alphaBitmap, 0f, 0f, paint);

		return new Bitmap[] { createInnerMask(blurredBitmap, radius),
				createOuterMask(blurredBitmap, radius) };
	}

	/**
	 * Shrinks the blurred shape by radius on each side and centres it. Example: radius 10 on a
	 * 500x400 photo gives a 480x380 copy drawn at (10,10). A photo no larger than 2*radius in
	 * either dimension gives a size of zero or less, which throws; createEdgedBitmap catches that.
	 */
	private Bitmap createInnerMask(Bitmap blurredBitmap, int radius) {
		Bitmap.Config config = blurredBitmap.getConfig();
		Bitmap result = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), config);
		Bitmap scaled = Bitmap.createScaledBitmap(blurredBitmap, blurredBitmap.getWidth() - (2 * radius), blurredBitmap.getHeight() - (2 * radius), true);

		Canvas canvas = new Canvas();
		canvas.setBitmap(result);
		canvas.drawBitmap(scaled, radius, radius, null);
		return result;
	}

	/**
	 * Grows the blurred shape by radius on each side and draws it at -radius, so its outer rim
	 * falls outside the bitmap. Example: radius 10 on 500x400 gives 520x420 drawn at (-10,-10).
	 */
	private Bitmap createOuterMask(Bitmap blurredBitmap, int radius) {
		Bitmap.Config config = blurredBitmap.getConfig();
		Bitmap result = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), config);
		Bitmap scaled = Bitmap.createScaledBitmap(blurredBitmap, blurredBitmap.getWidth() + (2 * radius), blurredBitmap.getHeight() + (2 * radius), true);

		Canvas canvas = new Canvas();
		canvas.setBitmap(result);
		canvas.drawBitmap(scaled, -radius, -radius, null);
		return result;
	}

}
