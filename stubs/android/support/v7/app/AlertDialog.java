// Stand-in for the support library's android.support.v7.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;

/**
 * Holds the dialog builder; callers use only the builder, whose dialogs are platform AlertDialogs.
 */
public class AlertDialog {

    private AlertDialog() {}

    /**
     * The platform AlertDialog.Builder under the support name.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
