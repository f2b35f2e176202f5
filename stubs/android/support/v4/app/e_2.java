// Stand-in for the support library's DialogFragment (android.support.v4.app.DialogFragment),
// under the shrunk names the callers use, built on the platform android.app.DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment shown in its own dialog. Its view is made by a(LayoutInflater, ViewGroup, Bundle)
 * (the container is null: the dialog holds the view) and a(View, Bundle) follows, as in f_2.
 * Unlike the support class it is not an f_2: show it with a(k, String), not through a
 * transaction.
 */
public class e_2 extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    /** onCreateView: the view the dialog shows, or null for the dialog's own. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /** show: adds this fragment to the manager under the tag and shows its dialog. */
    public void a(k manager, String tag) {
        show(manager.manager, tag);
    }

    /** getDialog: the dialog, made before the view. */
    public Dialog e() {
        return getDialog();
    }

    /** dismiss: closes the dialog and removes this fragment. */
    public void c() {
        dismiss();
    }

    /** getContext: the host activity, or null when not attached. */
    public Context n() {
        return getActivity();
    }
}
