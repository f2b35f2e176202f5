/*
 * Returns the primary locale of a Configuration: on API 24 and later the first entry of its locale
 * list, before that the single locale field.
 */
package com.pelrotor.android.device;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class ConfigurationKt {
    public static final Locale getLocale(@NotNull Configuration configuration) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }
}
