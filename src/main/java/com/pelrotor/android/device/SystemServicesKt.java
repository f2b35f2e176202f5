package com.pelrotor.android.device;

import android.content.Context;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

/**
 * This class holds only a static helper.
 */
public final class SystemServicesKt {
    /**
     * The window service of the context. WebViewCaptureKt reads the display size from it.
     */
    @NotNull
    public static final WindowManager getWindowManager(@NotNull Context context) {
        // getSystemService returns Object, hence the cast.
        return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }
}
