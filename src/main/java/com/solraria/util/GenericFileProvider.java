/*
 * Turns a file path into a content URI served by this FileProvider, using the package name plus a
 * fixed suffix as the authority. Any failure is logged and yields null.
 */
package com.solraria.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class GenericFileProvider extends FileProvider {
    public static Uri toSharedUri(Context context, String fileUrl) {
        try {
            return GenericFileProvider.getUriForFile(context, context.getPackageName() + ".com.bramerel.app.fileppp", new File(fileUrl));
        } catch (Exception ex) {
            Log.i("GFP", "Exception:" + ex.getMessage());
            return null;
        }
    }
}
