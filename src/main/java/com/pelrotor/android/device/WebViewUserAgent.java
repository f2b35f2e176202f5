/*
 * Provides the WebView user-agent string, building it once and caching it in a process-wide static
 * field. Companion's getUserAgent returns the cache when it is set. Otherwise it creates a WebView
 * on the main thread and stores the result. When the caller is already on the main thread this
 * happens directly; otherwise it posts to the main looper and waits on a SynchronousQueue.
 * setCachedUserAgent can seed or clear the cache, and clearing it makes the next call build a
 * WebView again.
 */
package com.pelrotor.android.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.SynchronousQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebViewUserAgent {
    @Nullable
    private static String cachedUserAgent;
    @NotNull
    public static final UserAgentProvider Companion = new UserAgentProvider();
    /**
     * Holds the simple name of the provider class, UserAgentProvider, not that of this outer
     * class.
     */
    private static final String TAG = Companion.getClass().getSimpleName();

    @Nullable
    public static final String getCachedUserAgent() {
        return cachedUserAgent;
    }

    public static final void setCachedUserAgent(@Nullable String userAgent) {
        cachedUserAgent = userAgent;
    }

    public static final String getTag() {
        return TAG;
    }

    public static final class UserAgentProvider {
        /**
         * Private, so Companion is the only instance.
         */
        private UserAgentProvider() {
        }

        @NotNull
        public final String getUserAgent(@NotNull final Context context) {
            try {
                if(WebViewUserAgent.getCachedUserAgent() != null) {
                    return WebViewUserAgent.getCachedUserAgent();
                } else if (Looper.myLooper() == Looper.getMainLooper()) {
                    // on the main thread the WebView is made right here, as waiting would block it
                    WebViewUserAgent.setCachedUserAgent((new WebView(context)).getSettings().getUserAgentString());
                    return WebViewUserAgent.getCachedUserAgent();
                } else {
                    // the WebView has to be created on the main thread, so the result is handed back through the queue
                    final SynchronousQueue<String> queue = new SynchronousQueue<>();
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public final void run() {
                            try {
                                // put blocks the main thread until the waiting caller takes the
                                // string, as a SynchronousQueue has no capacity.
                                queue.put((new WebView(context)).getSettings().getUserAgentString());
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    });
                    // take blocks this background thread until the posted runnable runs. An
                    // interrupt here is rethrown unchecked by the catch below.
                    WebViewUserAgent.setCachedUserAgent(queue.take());
                    return WebViewUserAgent.getCachedUserAgent();
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        // rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
