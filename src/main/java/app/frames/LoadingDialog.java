/*
 * Process-wide singleton that shows a spinner over an activity and later dismisses it, then runs a
 * listener once the dialog is gone. show and dismiss are meant to alternate: each show replaces
 * the dialog being held, and dismiss acts only while one is held.
 */
package app.frames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

public class LoadingDialog {
    /**
     * Created by the first call to getInstance and kept for the life of the process.
     */
    private static LoadingDialog instance;

    private ProgressDialog progressDialog;

    private DismissListener dismissListener;

    public static LoadingDialog getInstance() {
        if(instance == null) instance = new LoadingDialog();
        return instance;
    }

    private LoadingDialog(){}

    public void show(Activity activity) {
        // ProgressDialog.show already displays the dialog. Its content is then replaced with a
        // bare spinner in a fixed tint, shown on a transparent window.
        progressDialog = ProgressDialog.show(activity, null, null);
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#53CBF1"), PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        // Back and taps outside cannot close it, so only dismiss ends it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // stores the listener and dismisses the dialog if one is showing
    public void dismiss(DismissListener dismissListener) {
        // The listener is stored even when no dialog is held, and in that case it does not run.
        this.dismissListener = dismissListener;
        if(progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reads the field at dismiss time, so a later dismiss replaces
                    // what runs.
                    if (LoadingDialog.this.dismissListener != null)
                        LoadingDialog.this.dismissListener.onDismissed();
                }
            });
            progressDialog.dismiss();
            // Dropped once dismissed, so the shared instance keeps no finished activity.
            progressDialog = null;
        }
    }

    public interface DismissListener {
        void onDismissed();
    }
}
