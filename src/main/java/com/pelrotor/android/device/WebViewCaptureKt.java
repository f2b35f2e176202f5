/*
 * Renders a WebView into a bitmap the size of the default display, blocking the calling thread for
 * about half a second while the drawing cache fills.
 */
package com.pelrotor.android.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

public final class WebViewCaptureKt {
    @NotNull
    public static final Bitmap captureWebView(@NotNull final WebView webView) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later this lets WebViews draw the whole document rather than only
                // the visible part.
                WebView.enableSlowWholeDocumentDraw();
            }

            DisplayMetrics metrics = new DisplayMetrics();
            Context context = webView.getContext();
            SystemServicesKt.getWindowManager(context).getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // EXACTLY specs force the view to the full display size in pixels whatever its layout
            // params say. Layout then places it at the origin, so the cache has a size to draw.
            webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            webView.layout(0, 0, width, height);
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache(true);
            // gives the drawing cache time to render
            Thread.sleep(500L);
            Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
            webView.setDrawingCacheEnabled(false);
            return bitmap;
        } catch (Throwable t) {
            // Any failure, including InterruptedException from the sleep, leaves as an unchecked
            // throw, so callers see no declared exceptions.
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
