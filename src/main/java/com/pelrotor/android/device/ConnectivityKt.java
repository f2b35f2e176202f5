package com.pelrotor.android.device;

import android.content.Context;
import android.net.ConnectivityManager;

import org.jetbrains.annotations.NotNull;

/**
 * This class holds only a static helper.
 */
public final class ConnectivityKt {
    /**
     * The connectivity service of the context. NetworkState reads the active network from it.
     */
    @NotNull
    public static final ConnectivityManager getConnectivityManager(@NotNull Context context) {
        // getSystemService returns Object, hence the cast.
        return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
