/*
 * An image view that shows a copy of a frame bitmap and, on each draw, paints a second bitmap
 * clipped to a square path into that copy. setFrameBitmap creates the mutable frame copy and its
 * canvas, and setDstBitmap stores a mutable copy of the bitmap to be masked. onDraw joins them: it
 * rebuilds the square, scales it to fit the frame canvas, masks the stored bitmap with it and
 * draws the result at (originX, originY). Only SQUARE builds a path, and each bitmap setter
 * recycles the copy it replaces.
 */
package appView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.frames.AppHelper;

public class ShapeMaskView extends AppCompatImageView
    implements View.OnTouchListener {

  /**
   * A single path reused across calls; buildSquarePath resets it and redraws it.
   */
  private android.graphics.Path path;

  public enum MaskShape {
    SQUARE,
    STAR,
    TRIANGLE
  }

  private String tag = ShapeMaskView.class.getSimpleName();
  /**
   * Side of the square in pixels; init overwrites the initial 50 with 300 dp converted to pixels.
   */
  private int pathSize = 50;
  /**
   * Top-left corner of the square path, and also where onDraw places the masked bitmap on the
   * frame.
   */
  private int originX = 200;
  private int originY = 300;
  private Bitmap dstBitmap;
  private MaskShape shape = MaskShape.SQUARE;
  private Bitmap frameBitmap;
  private Paint paint = new Paint();
  /**
   * Canvas over this view's frame bitmap.
   */
  private Canvas sharedCanvas;
  private boolean touchEnabled;

  public ShapeMaskView(Context context) {
    super(context);
    init();
  }

  private void init() {

    // Forces a software layer only on API levels from Honeycomb (11) up to, but not including,
    // Jelly Bean MR2 (18).
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(AppCompatImageView.LAYER_TYPE_SOFTWARE, null);
    }
    paint.setAntiAlias(true);
    // The shared paint carries a 40 px normal blur, which affects both the frame copy in
    // setFrameBitmap and each masked draw in onDraw.
    paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
    setFocusable(true);
    setFocusableInTouchMode(true);
    pathSize = AppHelper.dpToPx(getContext(), 300);
    buildSquarePath();

    setTouchListener(true);
  }

  public void setFrameBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      Log.i(tag, "not null");
      if (frameBitmap != null && !frameBitmap.isRecycled()) {
        frameBitmap.recycle();
      }
      // A fresh bitmap of the same size and config, so drawing never touches the caller's bitmap;
      // a null argument leaves the previous frame in place.
      frameBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
      sharedCanvas = new Canvas();
      sharedCanvas.setBitmap(frameBitmap);
      sharedCanvas.drawBitmap(bitmap, 0, 0, paint);
      super.setImageBitmap(frameBitmap);
    }
  }

  public void setDstBitmap(Bitmap bitmap) {
    if ( dstBitmap != null && !dstBitmap.isRecycled() )  {
      dstBitmap.recycle();
   }
    // bitmap must be non-null; the stored copy is mutable and belongs to this view, which recycles
    // it on the next call.
    dstBitmap = bitmap.copy(bitmap.getConfig(), true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Each draw paints the masked bitmap into the frame bitmap again at (originX, originY), so
    // results accumulate on it; nothing is painted until dstBitmap is set.
    if (sharedCanvas!=null && dstBitmap != null) {
        float width = sharedCanvas.getWidth();
        float height = sharedCanvas.getHeight();
        // Example: a 900 px square at (200,300) on a 1080x1920 canvas scales by min(1080/900,
        // 1920/900) = 1.2 to 1080x1080 and is centred at y = (1920-1080)/2 = 420.
        Path mPath = fitPathToSize(buildSquarePath(),width,height);
        sharedCanvas.drawBitmap(applyMask(dstBitmap, mPath), originX, originY, paint);
    }
  }
  
  /**
   * The result has src's size, and the path is read in src's pixel space; pixels outside the path
   * are left transparent.
   */
  private Bitmap applyMask(Bitmap src, Path path) {
    Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas mCanvas = new Canvas(result);
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Draw the path as the mask, then keep only the source pixels inside it
    mPaint.setColor(Color.WHITE);
    mCanvas.drawPath(path, mPaint);
    // SRC_IN keeps source pixels only where the white path already drew alpha.
    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    mCanvas.drawBitmap(src, 0, 0, mPaint);
    return result;
} 
  private Path fitPathToSize(Path mPath ,float width,float height) {
    RectF bounds = new RectF(0, 0, width, height);
    // Works on a copy, so the shared path field keeps its unscaled square.
    Path p = new Path(mPath);
    RectF pb = new RectF();
    p.computeBounds(pb, true);
    Matrix m = new Matrix();
    m.setRectToRect(pb, bounds, Matrix.ScaleToFit.CENTER);
    p.transform(m);
    return p;
}

  /**
   * Recomputes pathSize and rebuilds the path; onDraw rebuilds it again on every draw anyway.
   */
  public void setPathTotalSize(int pathSizeInDp) {
    pathSize = AppHelper.dpToPx(getContext(), pathSizeInDp);
    buildSquarePath();
  }

  /**
   * Returns the shared path for SQUARE and null for any other shape.
   */
  private android.graphics.Path buildSquarePath() {
    if (shape == MaskShape.SQUARE) {
      if (path == null) {
        path = new android.graphics.Path();
      }
      path.reset();
      path.moveTo(originX, originY);
      path.lineTo(originX + pathSize, originY);
      path.lineTo(originX + pathSize, originY + pathSize);
      path.lineTo(originX, originY + pathSize);
      path.close();
      return path;
    }
    return null;
  }

  /**
   * When enabled, this view is registered as its own touch listener; otherwise the listener is
   * removed.
   */
  public void setTouchListener(boolean enabled) {
    this.touchEnabled = enabled;
    if (touchEnabled) {
      setOnTouchListener(this);
    }else {
      setOnTouchListener(null);
    }
  }

  /**
   * Returning false leaves the event unconsumed, so the view's normal touch handling still runs.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    
    return false;
  }
}
