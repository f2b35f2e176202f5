/*
 * Lets the user cut parts out of a bitmap by editing a mutable mask copy of it, which is the
 * bitmap this view actually shows. The current mode picks the tool: a magic wand that flood fills
 * similar colours to transparent, erase and restore brush strokes, or a lasso outline. onTouch
 * handles single-pointer events and draws the cursor at cursorOffset above the finger. Events with
 * more pointers go to a gesture detector that pans and scales the parent view. The resulting scale
 * is fed back through setDensity, so brush and cursor sizes stay the same on screen. Brush strokes
 * and wand fills append entries to four parallel history lists at historyIndex, and fills run in
 * AsyncTasks behind a modal progress dialog.
 */
package app.eraser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.mountain.photoframes.R;
import com.bramerel.frame.FeatureEraserActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Registered as its own OnTouchListener by setTouchEnabled, so setImageBitmap must run with touch
 * enabled before any tool reacts to input.
 */
public class EraserView extends AppCompatImageView implements View.OnTouchListener {
	// state
	public static int MODE_MAGIC_WAND = 1;
	public static int MODE_ERASE = 2;
	public static int MODE_RESTORE = 3;
	/**
	 * MODE_NONE is never stored by setMODE callers in the shown code; getLastChangeMode returns it
	 * when the history is empty.
	 */
	public static int MODE_NONE = 4;
	public static int MODE_LASSO = 5;
	private HistoryListener historyListener;
	private ModeListener modeListener;
	private MultiTouchDetector gestureDetector;
	/**
	 * Draws into maskBitmap; every erase, restore and fill result ends up in that bitmap.
	 */
	Canvas maskCanvas;
	Context context;
	Bitmap maskBitmap = null;
	/**
	 * snapshotBitmap holds the mask as it was just before the last wand fill, so
	 * refillFromSnapshot can fill again from that state; setMODE recycles it when leaving magic
	 * wand mode.
	 */
	Bitmap snapshotBitmap = null, lassoSnapshot = null;
	int imageWidth, imageHeight;
	private int mode = MODE_MAGIC_WAND;
	/**
	 * Largest allowed difference per RGB channel in isSimilarColor; 0 means only exact colour
	 * matches are filled.
	 */
	private int tolerance = 30;
	float pathStartX, pathStartY;// lasso start point
	/**
	 * Target point in view coordinates, already shifted up by cursorOffset from the finger.
	 */
	float touchX = 250, touchY = 350;// cursor position
	/**
	 * Static, so every instance shares it; holds the colour under the target point at the last
	 * wand release.
	 */
	private static int pickedColor;
	public Point seedPoint;
	BitmapShader brushShader;
	/**
	 * brushSizes, modeHistory, squareFlags and pathHistory are parallel lists: entry i in each
	 * describes the same operation, so every insert and remove must touch all four at the same
	 * index.
	 */
	private ArrayList<Integer> brushSizes = new ArrayList<Integer>();
	/**
	 * historyIndex is the position of the latest applied entry; -1 means nothing is undoable.
	 */
	private int brushSize = 18, brushSizeBase = 18, historyIndex = -1;
	private ArrayList<Boolean> squareFlags = new ArrayList<Boolean>();// erase, restore historu square status
	private Bitmap originalBitmap;
	private ArrayList<Path> pathHistory = new ArrayList<Path>();
	private int screenWidth;
	private boolean lassoClosed = false, touchIdle = true;
	// paints
	Paint brushPaint = new Paint(), dashPaint = new Paint();
	/**
	 * Outline width for cursor shapes, divided by the view scale wherever it is used.
	 */
	int strokeWidth = BitmapUtils.dpToPx(getContext(), 2);
	// flags
	private boolean drawEnabled = true, fillRunning = false;
	boolean strokeMoved = false;
	private boolean lassoDrawing = false, squareBrush = false;
	public boolean rotateEnabled = true, scaleEnabled = true;
	/**
	 * pathPending is set by every erase or restore event; the next onDraw then paints currentPath
	 * into the mask.
	 */
	private boolean touchEnabled = true, pathPending = false;
	public boolean moveEnabled = true;
	// lasso section
	Path lassoPath = new Path();
	// scale config
	public float maxScale = 8f, minScale = 0.5f;
	private ArrayList<Integer> modeHistory = new ArrayList<Integer>();
	/**
	 * cursorOffset is in view pixels after scaling; cursorOffsetDp keeps the raw value so
	 * setDensity can recompute the pixels.
	 */
	private int cursorOffset = 200, cursorOffsetDp = 200;
	private boolean initialized = true;
	Paint cursorPaint = new Paint(), strokePaint = new Paint();
	public ProgressDialog progressDialog = null;
	/**
	 * Holds the view scale passed to setDensity, not the display density; it starts at 1 for an
	 * unscaled view.
	 */
	float density = 1f;
	private ZoomController zoomListener = null;
	Path currentPath = new Path();
	private int cursorSize = 18, cursorSizeBase = 18;
	/**
	 * While true, onDraw leaves a pending brush path unwritten for one frame and then clears the
	 * flag.
	 */
	private boolean redrawPending = false;

	/**
	 * After each committed operation, undo gets true with historyIndex + 1 entries. Redo gets
	 * false with the count past the index, which is 0 because the list has just been truncated.
	 */
	public interface HistoryListener {
		void onUndoChanged(boolean status, int level);

		void onRedoChanged(boolean status, int level);
	}

	public void setHistoryListener(HistoryListener listener) {
		this.historyListener = listener;
	}

	/**
	 * onModeApplied gets the current mode after a committed stroke or wand fill, or MODE_LASSO
	 * when a lasso closes. onTouchAction gets the raw action of each single-pointer event.
	 */
	public interface ModeListener {
		void onModeApplied(int mode);

		void onTouchAction(int action);
	}

	public void setModeListener(ModeListener modeListener) {
		this.modeListener = modeListener;
	}

	public EraserView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The context must be an Activity, because its window manager is used to read the screen
	 * width; any other context type throws ClassCastException.
	 */
	private void initView(Context context) {
		gestureDetector = new MultiTouchDetector(new TransformGestureHandler());
		this.context = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		DisplayMetrics tDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(tDisplayMetrics);
		screenWidth = tDisplayMetrics.widthPixels;
		// Both start as the same size in pixels.
		brushSize = BitmapUtils.dpToPx(getContext(), brushSize);
		brushSizeBase = BitmapUtils.dpToPx(getContext(), brushSizeBase);
		// The cursor sizes are fixed at 50 here, whatever their field initialisers say.
		cursorSize = BitmapUtils.dpToPx(getContext(), 50);
		cursorSizeBase = BitmapUtils.dpToPx(getContext(), 50);
		// static part of stroke paint
		strokePaint.setAlpha(0);
		// These settings hold only until buildStrokePaint replaces strokePaint before the first
		// stroke is drawn.
		strokePaint.setColor(Color.TRANSPARENT);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		strokePaint.setAntiAlias(true);
		// density is still 1 at this point, so toDp leaves the width unchanged.
		strokePaint.setStrokeWidth(toDp(brushSizeBase, density));
		// brush paint
		brushPaint = new Paint();
		brushPaint.setAntiAlias(true);
		brushPaint.setColor(Color.BLUE);
		brushPaint.setAntiAlias(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.MITER);
		brushPaint.setStrokeWidth(toDp(strokeWidth, density));
		// dash paint
		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setColor(Color.BLUE);
		dashPaint.setAntiAlias(true);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeJoin(Paint.Join.MITER);
		dashPaint.setStrokeWidth(toDp(strokeWidth, density));
		// Dashes are 10 pixels on and 20 off, used for the lasso outline.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap is ignored. originalBitmap is copied only on the first call, while every
		// call builds a new mask from bm. The view then displays that mask, so edits never reach
		// the caller's bitmap.
		if (null != bm) {
			if (null == originalBitmap) {// first time initialization
				originalBitmap = bm.copy(bm.getConfig(), true);
			}
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
			//create background master bitmap
			maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, bm.getConfig());
			maskCanvas = new Canvas();
			maskCanvas.setBitmap(maskBitmap);
			maskCanvas.drawBitmap(bm, 0, 0, null);
			// Re-registers this view as touch listener so input works after the bitmap is swapped.
			if (touchEnabled) {
				setTouchEnabled(touchEnabled);
			}
			super.setImageBitmap(maskBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super draws the mask. The cursor shapes below are drawn only on the view canvas, never
		// into the mask.
		super.onDraw(canvas);
		if (null != maskCanvas) {
			// The pending path goes into the mask before the overlays. If redrawPending is set,
			// pathPending stays true, so the path is written on the next frame instead.
			if (!redrawPending && pathPending) {
				strokePaint = buildStrokePaint(mode, brushSize, squareBrush);
				if (currentPath != null) {
					maskCanvas.drawPath(currentPath, strokePaint);
				}
				pathPending = false;
			}
			// Wand cursor: a dot under the finger and a cross at the target whose arms reach
			// cursorSize / 4 each way. With cursorSize 100, the cross spans 50 pixels after
			// integer division.
			if (mode == MODE_MAGIC_WAND) {
				// handle below the cursor
				cursorPaint = new Paint();
				cursorPaint.setColor(Color.BLUE);
				brushPaint.setStrokeWidth(toDp(strokeWidth, density));
				// The 9 dp dot radius is divided by the view scale, like the other cursor sizes.
				canvas.drawCircle(touchX, touchY + cursorOffset, toDp(BitmapUtils.dpToPx(getContext(), 9), density), cursorPaint);
				// cross area
				cursorPaint.setStrokeWidth(toDp(BitmapUtils.dpToPx(getContext(), 1), density));
				canvas.drawLine(touchX - cursorSize / 4, touchY, touchX + cursorSize / 4, touchY, cursorPaint);
				canvas.drawLine(touchX, touchY - cursorSize / 4, touchX, touchY + cursorSize / 4, cursorPaint);
				// touchIdle is only read in lasso mode, where it hides the dashed path.
				touchIdle = true;
			}
			// Lasso cursor: an outline circle of cursorSize diameter and a full-size cross. The
			// dashed path is drawn only between ACTION_DOWN and a switch out of wand mode
			// resetting touchIdle.
			if (mode == MODE_LASSO) {
				// handle below the cursor
				cursorPaint = new Paint();
				cursorPaint.setColor(Color.BLUE);
				brushPaint.setStrokeWidth(toDp(strokeWidth, density));
				canvas.drawCircle(touchX, touchY, cursorSize / 2, brushPaint);
				canvas.drawCircle(touchX, touchY + cursorOffset, toDp(BitmapUtils.dpToPx(getContext(), 9), density), cursorPaint);
				// cross area
				cursorPaint.setStrokeWidth(toDp(BitmapUtils.dpToPx(getContext(), 1), density));
				canvas.drawLine(touchX - cursorSize / 2, touchY, touchX + cursorSize / 2, touchY, cursorPaint);
				canvas.drawLine(touchX, touchY - cursorSize / 2, touchX, touchY + cursorSize / 2, cursorPaint);
				if (!touchIdle) {
					dashPaint.setStrokeWidth(toDp(strokeWidth, density));
					canvas.drawPath(lassoPath, dashPaint);
				}
			}
			// Brush cursor: outline of the brush shape centred on the target. brushSize / 2 is
			// integer division, so an odd size of 27 draws 13 pixels each way.
			if (mode == MODE_ERASE || mode == MODE_RESTORE) {
				// handle below the cursor
				cursorPaint = new Paint();
				cursorPaint.setColor(Color.BLUE);
				brushPaint.setStrokeWidth(toDp(strokeWidth, density));
				if (squareBrush) {
					canvas.drawRect(touchX - brushSize / 2, touchY - brushSize / 2, touchX + brushSize / 2, touchY + brushSize / 2, brushPaint);
				} else {
					canvas.drawCircle(touchX, touchY, brushSize / 2, brushPaint);
				}
				canvas.drawCircle(touchX, touchY + cursorOffset, toDp(BitmapUtils.dpToPx(getContext(), 9), density), cursorPaint);
			}
			// Cleared on every frame once the mask exists, so a deferral set by a size change
			// lasts only one frame.
			redrawPending = false;
		}
	}

	/**
	 * Single-pointer erase and restore events return early. Wand and lasso events, and all
	 * multi-pointer events, continue to the stroke cleanup and the gesture detector below.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		if (event.getPointerCount() == 1) {
			if (modeListener != null) {
				modeListener.onTouchAction(event.getAction());
			}
			// activate magicwand fill process
			if (mode == MODE_MAGIC_WAND) {
				touchIdle = false;
				touchX = event.getX();
				// The target sits above the finger so the finger does not hide it; a finger at y
				// 600 with offset 200 targets y 400.
				touchY = event.getY() - cursorOffset;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// View coordinates are used directly as bitmap pixel positions, so a release
					// outside the bitmap starts no fill.
					if (touchX >= 0 && touchY >= 0 && touchX < maskBitmap.getWidth() && touchY < maskBitmap.getHeight()) {
						seedPoint = new Point((int) touchX, (int) touchY);
						pickedColor = maskBitmap.getPixel((int) touchX, (int) touchY);
						// If a fill is already running, the release still updates seedPoint and
						// pickedColor, but no new task starts.
						if (!fillRunning) {
							fillRunning = true;
							MagicWandTask fillTask = new MagicWandTask(pickedColor);
							fillTask.execute();
						}
					}
					invalidate();
					break;
				}
			}
			// activate lasso compute process
			if (mode == MODE_LASSO) {
				touchX = event.getX();
				touchY = event.getY() - cursorOffset;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					lassoDrawing = true;
					touchIdle = false;
					pathStartX = touchX;
					pathStartY = touchY;
					// Each press starts a new lasso path and drops the previous outline.
					lassoPath = new Path();
					lassoPath.moveTo(touchX, touchY);
					invalidate();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					lassoPath.lineTo(touchX, touchY);
					invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					lassoPath.lineTo(touchX, touchY);
					// Closes the outline back to the press point.
					lassoPath.lineTo(pathStartX, pathStartY);
					lassoClosed = true;
					invalidate();
					if (modeListener != null) {
						modeListener.onModeApplied(MODE_LASSO);
					}
					break;
				}
				default:
					return false;
				}
			}
			// erase / restore brush stroke
			if (mode == MODE_ERASE || mode == MODE_RESTORE) {
				// Half the brush size, used to centre the square brush on the target.
				int squareOffset = brushSize / 2;
				touchX = event.getX();
				touchY = event.getY() - cursorOffset;
				// Set on every event so onDraw paints the growing path into the mask each frame,
				// not only on release.
				pathPending = true;
				brushPaint.setStrokeWidth(toDp(strokeWidth, density));
				int touchAction = event.getAction();
				switch (touchAction) {
				case MotionEvent.ACTION_DOWN:
					strokePaint.setStrokeWidth(brushSize);
					currentPath = new Path();
					if (squareBrush) {
						// With the square brush, the stroke is the union of squares at each
						// sampled point instead of a line between points.
						currentPath.addRect(touchX - squareOffset, touchY - squareOffset, touchX + squareOffset, touchY + squareOffset, Path.Direction.CW);
					} else {
						currentPath.moveTo(touchX, touchY);
					}
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					if (currentPath != null) {
						if (squareBrush) {
							currentPath.addRect(touchX - squareOffset, touchY - squareOffset, touchX + squareOffset, touchY + squareOffset, Path.Direction.CW);
						} else {
							currentPath.lineTo(touchX, touchY);
						}
						invalidate();
						// The stroke is written to the mask now, as the path is cleared below
						// before the next draw.
						maskCanvas.drawPath(currentPath, buildStrokePaint(mode, brushSize, squareBrush));
						// Inserting at historyIndex + 1 and then truncating drops undone entries.
						// With 5 entries and historyIndex 2, the insert gives 6 entries and the
						// index becomes 3. commitHistory then removes positions 4 and 5, leaving 4
						// entries.
						pathHistory.add(historyIndex + 1, new Path(currentPath));
						brushSizes.add(historyIndex + 1, Integer.valueOf(brushSize));
						modeHistory.add(historyIndex + 1, Integer.valueOf(mode));
						squareFlags.add(historyIndex + 1, squareBrush);
						// The history keeps its own copy made above, so resetting the live path
						// does not empty the stored entry.
						currentPath.reset();
						historyIndex++;
						commitHistory();
						currentPath = null;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (currentPath != null) {
						if (squareBrush) {
							currentPath.addRect(touchX - squareOffset, touchY - squareOffset, touchX + squareOffset, touchY + squareOffset, Path.Direction.CW);
						} else {
							currentPath.lineTo(touchX, touchY);
						}
						invalidate();
						strokeMoved = true;
					}
					break;
				default:
					return false;
				}
				// Erase and restore consume their single-pointer events, so they never reach the
				// gesture detector.
				return true;
			}
		}
		// Reached by multi-pointer events and by wand and lasso events, which also end any live
		// brush path.
		if (null != currentPath) {
			// a second pointer ends the current stroke
			if (strokeMoved && (mode == MODE_ERASE || mode == MODE_RESTORE)) {
				int deviationForSquareStroke = brushSize / 2;
				if (squareBrush) {
					currentPath.addRect(touchX - deviationForSquareStroke, touchY - deviationForSquareStroke, touchX + deviationForSquareStroke, touchY + deviationForSquareStroke, Path.Direction.CW);
				} else {
					currentPath.lineTo(touchX, touchY);
				}
				invalidate();
				pathHistory.add(historyIndex + 1, new Path(currentPath));
				brushSizes.add(historyIndex + 1, Integer.valueOf(brushSize));
				modeHistory.add(historyIndex + 1, Integer.valueOf(mode));
				squareFlags.add(historyIndex + 1, squareBrush);
				currentPath.reset();
				historyIndex++;
				commitHistory();
				currentPath = null;
				strokeMoved = false;
			} else {
				currentPath.reset();
				invalidate();
				currentPath = null;
			}
		}
		// The detector gets the parent view, so pan and zoom move the whole container rather than
		// this view alone.
		gestureDetector.onTouchEvent((View) view.getParent(), event);
		invalidate();
		return true;
	}

	private class TransformGestureHandler extends MultiTouchDetector.MultiTouchListener {
		/**
		 * Captures the focus point and span vector when the gesture begins; each onScale measures
		 * translation and rotation from these start values.
		 */
		private RotationTracker startRotation = new RotationTracker();
		private float focusX;
		private float focusY;

		@Override
		public boolean onScaleBegin(View view, MultiTouchDetector detector) {
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
			startRotation.set(detector.getCurrentSpanVector());
			return true;
		}

		@Override
		public boolean onScale(View view, MultiTouchDetector detector) {
			// Disabled scale, rotation or movement use the identity values 1 and 0.
			TransformParams params = new TransformParams();
			params.scale = scaleEnabled ? detector.getScaleFactor() : 1.0f;
			params.rotation = rotateEnabled ? RotationTracker.getAngle(startRotation, detector.getCurrentSpanVector()) : 0.0f;
			params.dx = moveEnabled ? detector.getFocusX() - focusX : 0.0f;
			params.dy = moveEnabled ? detector.getFocusY() - focusY : 0.0f;
			params.pivotX = focusX;
			params.pivotY = focusY;
			params.minScaleLimit = minScale;
			params.maxScaleLimit = maxScale;
			applyTransform(view, params);
			return false;
		}
	}

	private class TransformParams {
		public float dx;
		public float dy;
		public float pivotX;
		public float pivotY;
		public float scale;
		public float rotation;
		public float minScaleLimit;
		public float maxScaleLimit;
	}

	/**
	 * The pivot moves to the gesture focus first, so the scale grows around the fingers, and
	 * translation comes next. The scale is then clamped: a current scale of 7 times a factor of
	 * 1.5 gives 10.5, which becomes maxScale 8. setDensity then rescales brush and cursor for the
	 * new zoom.
	 */
	private void applyTransform(View view, TransformParams params) {
		setPivotKeepPosition(view, params.pivotX, params.pivotY);
		translateView(view, params.dx, params.dy);
		float newScale = Math.max(params.minScaleLimit, Math.min(params.maxScaleLimit, view.getScaleX() * params.scale));
		view.setScaleX(newScale);
		view.setScaleY(newScale);
		setDensity(newScale);
		invalidate();
	}

	/**
	 * mapVectors applies only the matrix's scale and rotation, so the finger delta is turned by
	 * the view's current transform before it is added to the translation.
	 */
	private static void translateView(View view, float x, float y) {
		float[] vector = new float[] { x, y };
		view.getMatrix().mapVectors(vector);
		view.setTranslationX(view.getTranslationX() + vector[0]);
		view.setTranslationY(view.getTranslationY() + vector[1]);
	}

	/**
	 * Changing the pivot alone would make a scaled view jump. This maps the local origin before
	 * and after the change and subtracts the difference from the translation, so the view stays
	 * where it is on screen.
	 */
	private static void setPivotKeepPosition(View view, float pivotX, float pivotY) {
		if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
			float before[] = { 0, 0 };
			view.getMatrix().mapPoints(before);
			view.setPivotX(pivotX);
			view.setPivotY(pivotY);
			float after[] = { 0, 0 };
			view.getMatrix().mapPoints(after);
			float dx = after[0] - before[0];
			float dy = after[1] - before[1];
			view.setTranslationX(view.getTranslationX() - dx);
			view.setTranslationY(view.getTranslationY() - dy);
		}
	}

	/**
	 * The loop counts down from the list size and always removes at historyIndex + 1, leaving
	 * exactly historyIndex + 1 entries in each list.
	 */
	private void commitHistory() {
		for (int i = pathHistory.size(); i > historyIndex + 1; i--) {
			pathHistory.remove(historyIndex + 1);
			brushSizes.remove(historyIndex + 1);
			modeHistory.remove(historyIndex + 1);
			squareFlags.remove(historyIndex + 1);
		}
		if (null != historyListener) {
			historyListener.onUndoChanged(true, historyIndex + 1);
			historyListener.onRedoChanged(false, modeHistory.size() - (historyIndex + 1));
		}
		if (modeListener != null) {
			modeListener.onModeApplied(mode);
		}
	}

	/**
	 * Leaving magic wand mode frees the snapshot, so refillFromSnapshot does nothing until the
	 * next wand fill. Leaving lasso mode resets the lasso flags.
	 */
	public void setMODE(int MODE) {
		this.mode = MODE;
		if (this.mode != MODE_MAGIC_WAND && snapshotBitmap != null) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}
		if (this.mode != MODE_LASSO) {
			touchIdle = true;
			lassoClosed = false;
			if (lassoSnapshot != null) {
				lassoSnapshot.recycle();
				lassoSnapshot = null;
			}
		}
	}

	/**
	 * Also replaces the strokePaint field. Erase uses CLEAR, which removes mask pixels whatever
	 * the colour. Restore paints white through the repeatShader held by the eraser activity class.
	 * In any other mode the paint keeps alpha 0. The square style fills the added rectangles and
	 * leaves the stroke width unset.
	 */
	private Paint buildStrokePaint(int mode, int brushSize, boolean squaredFlag) {
		// get new shaded paint
		strokePaint = new Paint();
		strokePaint.setAlpha(0);
		if (squaredFlag) {
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			strokePaint.setStrokeJoin(Paint.Join.MITER);
			strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		} else {
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeWidth(brushSize);
		}
		strokePaint.setAntiAlias(true);
		if (mode == MODE_ERASE) {
			strokePaint.setColor(Color.TRANSPARENT);
			strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		if (mode == MODE_RESTORE) {
			strokePaint.setColor(Color.WHITE);
			brushShader = FeatureEraserActivity.repeatShader;
			strokePaint.setShader(brushShader);
		}
		return strokePaint;
	}

	/**
	 * Runs the magic wand fill again on the saved snapshot
	 */
	public void refillFromSnapshot() {
		if (null != snapshotBitmap && !fillRunning) {
			fillRunning = true;
			FloodFillTask fillTask = new FloodFillTask(pickedColor);
			fillTask.execute();
		}
	}

	/**
	 * @return int defining the undo operation in history mode
	 */
	public int getLastChangeMode() {
		// Returns the mode of the entry at historyIndex, which is the operation an undo would
		// reverse next.
		if (historyIndex < 0) {
			return MODE_NONE;
		} else {
			return modeHistory.get(historyIndex);
		}
	}

	/**
	 * The offset is converted from dp and divided by the current view scale, then onDraw is told
	 * to skip one pending path write.
	 */
	public void setCursorOffsetDp(int offsetDp) {
		cursorOffsetDp = offsetDp;
		cursorOffset = (int) toDp(BitmapUtils.dpToPx(context, offsetDp), density);
		redrawPending = true;
	}

	public int getCursorOffsetDp() {
		return cursorOffsetDp;
	}

	/**
	 * width is in dp. brushSizeBase keeps the unscaled pixel size, and brushSize is that size
	 * divided by the view scale.
	 */
	public void setBrushSize(int width) {
		brushSizeBase = BitmapUtils.dpToPx(getContext(), width);
		brushSize = (int) toDp(brushSizeBase, density);
		redrawPending = true;
	}

	/**
	 * Divides the base sizes by the view scale so they look the same on screen. A brushSizeBase of
	 * 54 at scale 2 gives a brushSize of 27 mask pixels. At scale 3 it gives 18, and 50 gives 16
	 * after the int cast.
	 */
	public void setDensity(float newDensity) {
		density = newDensity;
		brushSize = (int) toDp(brushSizeBase, density);
		cursorSize = (int) toDp(cursorSizeBase, density);
		cursorOffset = (int) toDp(BitmapUtils.dpToPx(context, cursorOffsetDp), density);
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Disabling removes the listener, so touches reach neither the tools nor the gesture detector.
	 */
	public void setTouchEnabled(boolean status) {
		touchEnabled = status;
		if (touchEnabled) {
			this.setOnTouchListener(this);
		} else {
			this.setOnTouchListener(null);
		}
	}

	/**
	 * Returns a new mutable bitmap the caller owns. It throws NullPointerException before
	 * setImageBitmap has set a mask.
	 */
	public Bitmap getMaskCopy() {
		return maskBitmap.copy(maskBitmap.getConfig(), true);
	}

	// index of a pixel in the flood fill buffer
	private int pixelIndex(int x, int y, int width) {
		// Row-major index: x 3, y 2, width 10 gives 23. The y == 0 branch gives the same value as
		// the formula.
		if (y == 0) {
			return x;
		}
		return (x + y * width);
	}

	/**
	 * Flood fills from the saved snapshot into the mask
	 */
	private class FloodFillTask extends AsyncTask<Void, Void, Bitmap> {
		Vector<Point> filledPoints;
		/**
		 * Colour sampled at the seed point; a fill only spreads into pixels similar to it.
		 */
		int targetColor;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is replaced by a bare tinted spinner on a transparent background. It
			// cannot be cancelled, so the user cannot touch the view while the fill runs.
			progressDialog = ProgressDialog.show(getContext(), null, null);
			ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
			progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressdialog_circle_color), PorterDuff.Mode.SRC_IN);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.setContentView(progressBar);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		public FloodFillTask(int initialColor) {
			this.targetColor = initialColor;
		}

		@Override
		protected Bitmap doInBackground(Void... args) {
			// only fill when the picked pixel is not transparent
			if (targetColor != Color.TRANSPARENT) {
				// A history entry is added only when the latest entry is not already a wand fill
				// at the top of the list. Repeated refills therefore reuse that entry. History
				// [ERASE, WAND] with index 1 adds nothing, while [WAND, ERASE] with index 1 adds a
				// wand entry at 2.
				filledPoints = new Vector<Point>();// new
				floodFill(new Point(seedPoint.x, seedPoint.y), targetColor, Color.TRANSPARENT);
				if (historyIndex < 0) {
					// base case, no previous history
					pathHistory.add(historyIndex + 1, new Path());
					brushSizes.add(historyIndex + 1, Integer.valueOf(brushSize));
					modeHistory.add(historyIndex + 1, Integer.valueOf(MODE_MAGIC_WAND));
					squareFlags.add(historyIndex + 1, squareBrush);
					historyIndex++;
					refreshHistory();
				} else if (!(modeHistory.get(historyIndex) == MODE_MAGIC_WAND && historyIndex == modeHistory.size() - 1)) {
					// the latest history entry is not a magic wand operation
					pathHistory.add(historyIndex + 1, new Path());
					brushSizes.add(historyIndex + 1, Integer.valueOf(brushSize));
					modeHistory.add(historyIndex + 1, Integer.valueOf(MODE_MAGIC_WAND));
					squareFlags.add(historyIndex + 1, squareBrush);
					historyIndex++;
					refreshHistory();
				}
			}
			// The task returns null; finishFill ignores the result.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			finishFill(result);
		}

		/**
		 * Scanline fill: each queued seed that still matches is cleared westward and eastward
		 * along its row. Matching pixels directly above and below each cleared pixel are queued. A
		 * cleared pixel becomes transparent, which isSimilarColor always rejects, so each pixel is
		 * cleared at most once, and stale queue entries are skipped by the outer check.
		 */
		private void floodFill(Point pt, int targetColor, int replacementColor) {
			// empty background
			if (targetColor == Color.TRANSPARENT) {
				return;
			}
			// Reads the snapshot, not the mask. All work happens in an int array that is written
			// to the mask in one call at the end, so a partial fill never shows.
			int[] pixels = new int[imageWidth * imageHeight];
			snapshotBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			// magic wand queue
			Queue<Point> q = new LinkedList<Point>();
			q.add(pt);
			while (q.size() > 0) {
				Point n = q.poll();
				if (isSimilarColor(pixels[pixelIndex(n.x, n.y, imageWidth)], targetColor)) {
					// East starts one pixel right of the seed, because the west pass already
					// handles the seed.
					Point east = new Point(n.x + 1, n.y);
					// move west in rows
					while ((n.x > 0) && isSimilarColor(pixels[pixelIndex(n.x, n.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(n.x, n.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(n.x, n.y));
						// vertical neighbour check
						if ((n.y > 0) && isSimilarColor(pixels[pixelIndex(n.x, n.y - 1, imageWidth)], targetColor)) {
							q.add(new Point(n.x, n.y - 1));
						}
						if ((n.y < imageHeight - 1) && isSimilarColor(pixels[pixelIndex(n.x, n.y + 1, imageWidth)], targetColor)) {
							q.add(new Point(n.x, n.y + 1));
						}
						n.x--;
					}
					// mark the west edge pixel
					if (n.y > 0 && n.y < imageHeight && isSimilarColor(pixels[pixelIndex(n.x, n.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(n.x, n.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(n.x, n.y));
					}
					// move east in rows
					while ((east.x < imageWidth) && isSimilarColor(pixels[pixelIndex(east.x, east.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(east.x, east.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(east.x, east.y));
						if ((east.y > 0) && isSimilarColor(pixels[pixelIndex(east.x, east.y - 1, imageWidth)], targetColor)) {
							q.add(new Point(east.x, east.y - 1));
						}
						if ((east.y < imageHeight - 1) && isSimilarColor(pixels[pixelIndex(east.x, east.y + 1, imageWidth)], targetColor)) {
							q.add(new Point(east.x, east.y + 1));
						}
						east.x++;
					}
					// mark the east edge pixel
					if (east.x < imageWidth && east.y > 0 && east.y < imageHeight && isSimilarColor(pixels[pixelIndex(east.x, east.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(east.x, east.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(east.x, east.y));
					}
				}
			}
			// Overwrites every mask pixel with the snapshot's pixels after the fill.
			maskBitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		}

		/**
		 * Alpha is ignored and transparent (0) never matches. Otherwise each RGB channel must
		 * differ by at most tolerance. With tolerance 30, red 200 against 225 differs by 25 and
		 * passes, while blue 10 against 50 differs by 40 and fails.
		 */
		public boolean isSimilarColor(int c1, int c2) {
			if (c1 != Color.TRANSPARENT && c2 != Color.TRANSPARENT) {
				if (c1 == c2) {
					return true;
				}
				if (Math.abs(Color.red(c1) - Color.red(c2)) <= tolerance && Math.abs(Color.green(c1) - Color.green(c2)) <= tolerance && Math.abs(Color.blue(c1) - Color.blue(c2)) <= tolerance) {
					return true;
				} else
					return false;
			} else {
				return false;
			}
		}

		/**
		 * Same truncation and undo and redo notice as commitHistory, without the mode listener
		 * call.
		 */
		private void refreshHistory() {
			for (int i = pathHistory.size(); i > historyIndex + 1; i--) {
				pathHistory.remove(historyIndex + 1);
				brushSizes.remove(historyIndex + 1);
				modeHistory.remove(historyIndex + 1);
				squareFlags.remove(historyIndex + 1);
			}
			if (null != historyListener) {
				historyListener.onUndoChanged(true, historyIndex + 1);
				historyListener.onRedoChanged(false, modeHistory.size() - (historyIndex + 1));
			}
		}

		protected void finishFill(Bitmap backgroundImage) {
			progressDialog.dismiss();
			invalidate();
			fillRunning = false;
		}
	}

	/**
	 * Saves a snapshot of the mask, then flood fills the touched area on the mask
	 */
	private class MagicWandTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Unlike FloodFillTask, this task fills the live mask in place and always records a new
		 * wand history entry.
		 */
		Vector<Point> filledPoints;
		int targetColor;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getContext(), null, null);
			ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
			progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressdialog_circle_color), PorterDuff.Mode.SRC_IN);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.setContentView(progressBar);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		public MagicWandTask(int initialColor) {
			this.targetColor = initialColor;
		}

		@Override
		protected Bitmap doInBackground(Void... msgParam) {
			// only fill when the touched pixel is not transparent
			if (targetColor != Color.TRANSPARENT) {
				// A transparent seed pixel skips the fill, the snapshot and the history entry
				// entirely.
				filledPoints = new Vector<Point>();
				// The snapshot is taken before the fill, so it holds the pre-fill mask that
				// refillFromSnapshot starts from.
				snapshotBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
				this.floodFill(maskBitmap, new Point(seedPoint.x, seedPoint.y), targetColor, Color.TRANSPARENT);
				pathHistory.add(historyIndex + 1, new Path());
				brushSizes.add(historyIndex + 1, Integer.valueOf(brushSize));
				modeHistory.add(historyIndex + 1, Integer.valueOf(MODE_MAGIC_WAND));
				squareFlags.add(historyIndex + 1, squareBrush);
				historyIndex++;
				refreshHistory();
				// Makes the next onDraw skip writing any pending brush path for one frame.
				redrawPending = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			finishFill(result);
		}

		/**
		 * Same scanline algorithm as FloodFillTask.floodFill, but the given bitmap is both source
		 * and destination.
		 */
		private void floodFill(Bitmap image, Point pt, int targetColor, int replacementColor) {
			if (targetColor == Color.TRANSPARENT) {
				return;
			}
			int[] pixels = new int[imageWidth * imageHeight];
			image.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			Queue<Point> q = new LinkedList<Point>();
			q.add(pt);
			while (q.size() > 0) {
				Point n = q.poll();
				if (isSimilarColor(pixels[pixelIndex(n.x, n.y, imageWidth)], targetColor)) {
					Point east = new Point(n.x + 1, n.y);
					while ((n.x > 0) && isSimilarColor(pixels[pixelIndex(n.x, n.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(n.x, n.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(n.x, n.y));
						// vertical neighbour check with upper item
						if ((n.y > 0) && isSimilarColor(pixels[pixelIndex(n.x, n.y - 1, imageWidth)], targetColor)) {
							q.add(new Point(n.x, n.y - 1));
						}
						// vertical neighbour check with lower item
						if ((n.y < imageHeight - 1) && isSimilarColor(pixels[pixelIndex(n.x, n.y + 1, imageWidth)], targetColor)) {
							q.add(new Point(n.x, n.y + 1));
						}
						// move west by one pos
						n.x--;
					}
					if (n.y > 0 && n.y < imageHeight && isSimilarColor(pixels[pixelIndex(n.x, n.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(n.x, n.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(n.x, n.y));
					}
					while ((east.x < imageWidth) && isSimilarColor(pixels[pixelIndex(east.x, east.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(east.x, east.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(east.x, east.y));
						// vertical neighbour check with upper item
						if ((east.y > 0) && isSimilarColor(pixels[pixelIndex(east.x, east.y - 1, imageWidth)], targetColor)) {
							q.add(new Point(east.x, east.y - 1));
						}
						// vertical neighbour check with lower item
						if ((east.y < imageHeight - 1) && isSimilarColor(pixels[pixelIndex(east.x, east.y + 1, imageWidth)], targetColor)) {
							q.add(new Point(east.x, east.y + 1));
						}
						east.x++;
					}
					if (east.x < imageWidth && east.y > 0 && east.y < imageHeight && isSimilarColor(pixels[pixelIndex(east.x, east.y, imageWidth)], targetColor)) {
						pixels[pixelIndex(east.x, east.y, imageWidth)] = replacementColor;
						filledPoints.add(new Point(east.x, east.y));
					}
				}
			}
			image.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		}

		/**
		 * Same rule as FloodFillTask.isSimilarColor: RGB only, each channel within tolerance,
		 * transparent never matches.
		 */
		public boolean isSimilarColor(int c1, int c2) {
			if (c1 != Color.TRANSPARENT && c2 != Color.TRANSPARENT) {
				if (c1 == c2) {
					return true;
				}
				if (Math.abs(Color.red(c1) - Color.red(c2)) <= tolerance && Math.abs(Color.green(c1) - Color.green(c2)) <= tolerance && Math.abs(Color.blue(c1) - Color.blue(c2)) <= tolerance) {
					return true;
				} else
					return false;
			} else {
				return false;
			}
		}

		/**
		 * Besides truncating and notifying history, this also reports the current mode to the mode
		 * listener.
		 */
		private void refreshHistory() {
			for (int i = pathHistory.size(); i > historyIndex + 1; i--) {
				pathHistory.remove(historyIndex + 1);
				brushSizes.remove(historyIndex + 1);
				modeHistory.remove(historyIndex + 1);
				squareFlags.remove(historyIndex + 1);
			}
			if (null != historyListener) {
				historyListener.onUndoChanged(true, historyIndex + 1);
				historyListener.onRedoChanged(false, modeHistory.size() - (historyIndex + 1));
			}
			if (modeListener != null) {
				modeListener.onModeApplied(mode);
			}
		}

		/**
		 * Dismisses the dialog and clears the reference, then redraws with the filled mask and
		 * allows the next fill.
		 */
		protected void finishFill(Bitmap backgroundImage) {
			progressDialog.dismiss();
			progressDialog = null;
			invalidate();
			fillRunning = false;
		}
	}

	/**
	 * Divides a pixel size by the view scale given as density, giving 27 for 54 at scale 2.
	 * Callers that cast the result to int drop the fraction.
	 */
	public float toDp(int px, float density) {
		return px / density;
	}
}
