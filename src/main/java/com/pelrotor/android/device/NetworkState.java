/*
 * Snapshots the active network once, at construction, into connection flags and a subtype label.
 * Nothing is refreshed afterwards, so a new instance is needed to see a change.
 */
package com.pelrotor.android.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NetworkState{
    @Nullable
    private final NetworkInfo activeNetworkInfo;
    private final boolean connected;
    private final boolean wifi;
    private final boolean mobile;
    @NotNull
    private final String networkSubtype;
    @NotNull
    private final Context appContext;

    public NetworkState(@NotNull Context context) {
        this.appContext = context;
        NetworkInfo info = null;
        // Without ACCESS_NETWORK_STATE the lookup is skipped and info stays null. Every flag is
        // then false and the subtype becomes empty.
        if(PermissionKt.hasPermission(this.appContext, "android.permission.ACCESS_NETWORK_STATE"))
        {
            info = ConnectivityKt.getConnectivityManager(this.appContext).getActiveNetworkInfo();
        }

        this.activeNetworkInfo = info;

        this.connected = info != null && info.isConnected();
        // Wi-Fi and mobile both require a connected network, so a network that is still connecting
        // counts as neither.
        this.wifi = info != null && this.connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        this.mobile = info != null && this.connected && info.getType() == ConnectivityManager.TYPE_MOBILE;

        String subtype;
        // Mobile networks report their subtype name and Wi-Fi its type name; any other network, or
        // a null name, ends as an empty string.
        if(this.mobile) {
            subtype = info != null ? info.getSubtypeName() : null;
        } else if(this.wifi) {
            subtype = info != null ? info.getTypeName() : null;
        } else {
            subtype = null;
        }

        this.networkSubtype = subtype != null ? subtype : "";
    }

    @NotNull
    public final String getNetworkSubtype() {
        return this.networkSubtype;
    }
}
