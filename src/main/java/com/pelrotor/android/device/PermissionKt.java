/*
 * Checks whether a context holds a permission by passing both arguments to a library routine and
 * returning its answer.
 */
package com.pelrotor.android.device;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class PermissionKt {
    public static final boolean hasPermission(@NotNull Context context, @NotNull String permission) {
        return com.startapp.common.a.c_2.a(context, permission);
    }
}
