// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), under the
// shrunk names the callers use, built on the platform android.app.Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A platform fragment whose lifecycle calls reach the support-named hooks: onCreate is a(Bundle),
 * onCreateView a(LayoutInflater, ViewGroup, Bundle), onViewCreated a(View, Bundle) and
 * onDestroyView j(). Subclasses override the hooks and call super, which runs the platform's part.
 */
public class f_2 extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        j();
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** onCreateView: the fragment's view, or null for none. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /** onDestroyView */
    public void j() {
        super.onDestroyView();
    }

    /** getContext: the host activity, or null when not attached. */
    public Context n() {
        return getActivity();
    }

    /** getActivity */
    public Activity p() {
        return getActivity();
    }

    /** getChildFragmentManager: the manager of the fragments inside this one. */
    public k s() {
        return new k(getChildFragmentManager());
    }

    /** isAdded */
    public boolean v() {
        return isAdded();
    }

    /** getArguments */
    public Bundle l() {
        return getArguments();
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }
}
