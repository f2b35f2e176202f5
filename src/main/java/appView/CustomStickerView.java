package appView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.frames.AppHelper;

/**
 * Transparent layer over the editor holding stickers (an image, or a text drawn into an image).
 * Each sticker is moved by dragging it and is outlined until the borders are hidden; touching a
 * sticker outlines them again. Touches that miss every sticker fall through to the views below.
 */
public class CustomStickerView extends View {

    /** One sticker: its image and where it sits in this view. */
    private static class Sticker {
        /**
         * The bitmap is drawn stretched into bounds, so bounds set the sticker's size on screen,
         * not the bitmap size.
         */
        final Bitmap bitmap;
        final RectF bounds;

        Sticker(Bitmap bitmap, RectF bounds) {
            this.bitmap = bitmap;
            this.bounds = bounds;
        }
    }

    /**
     * Kept in drawing order: later stickers are drawn on top and are hit first.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean bordersVisible = true;
    private Sticker dragged;
    private float lastX;
    private float lastY;

    public CustomStickerView(Context context) {
        this(context, null);
    }

    public CustomStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AppHelper.dpToPx(context, 2));
        borderPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    /**
     * Adds an image sticker in the middle of the view, scaled to at most a third of its width.
     */
    public void addImageSticker(Bitmap bitmap) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Before layout the width is 0; the sticker then keeps its pixel size and is centred on
        // the view's top-left corner.
        float maxW = getWidth() / 3f;
        if (maxW > 0 && w > maxW) {
            // Keeps the aspect; e.g. a 900x600 bitmap in a 1080 px wide view becomes 360x240.
            h = h * maxW / w;
            w = maxW;
        }
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        stickers.add(new Sticker(bitmap, new RectF(left, top, left + w, top + h)));
        bordersVisible = true;
        invalidate();
    }

    /**
     * Adds a text sticker: the text in white with a dark shadow, so it reads on light and dark
     * photos.
     */
    public void addTextSticker(String text) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AppHelper.dpToPx(getContext(), 32));
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(4f, 2f, 2f, Color.BLACK);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int pad = AppHelper.dpToPx(getContext(), 6);
        int w = (int) Math.ceil(textPaint.measureText(text)) + 2 * pad;
        // ascent is negative, so descent - ascent is the full line height.
        int h = (int) Math.ceil(fm.descent - fm.ascent) + 2 * pad;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A baseline at pad - ascent puts the top of the tallest glyphs at pad.
        new Canvas(bitmap).drawText(text, pad, pad - fm.ascent, textPaint);
        addImageSticker(bitmap);
    }

    /** Hides the sticker outlines, e.g. before the view is captured. */
    public void hideBorders() {
        bordersVisible = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker s : stickers) {
            canvas.drawBitmap(s.bitmap, null, s.bounds, bitmapPaint);
            if (bordersVisible) {
                canvas.drawRect(s.bounds, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // The topmost sticker under the finger is taken, and brought to the front.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).bounds.contains(event.getX(), event.getY())) {
                        dragged = stickers.remove(i);
                        stickers.add(dragged);
                        break;
                    }
                }
                if (dragged == null) {
                    // Returning false on the down leaves the whole gesture to the views below, and
                    // none of its later events come here.
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                // Touching a sticker shows the borders again after hideBorders.
                bordersVisible = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // Moves by the step since the last event, so the point that was grabbed stays
                    // under the finger.
                    dragged.bounds.offset(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return dragged != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragged != null;
                dragged = null;
                return handled;
        }
        // Other actions, such as a second finger going down, are claimed only while a sticker is
        // being dragged.
        return dragged != null;
    }
}
