/*
 * List fragment base with the same helper accessors as FragmentBase, except that dialog helpers
 * are built fresh for any host activity. The action bar helper still needs a FirstTouchActivity
 * host.
 */
package com.renvaro.android.extensions;

import android.app.Activity;
import android.app.ListFragment;

/**
 * Base list fragment giving access to dialog and action bar helpers.
 */
@SuppressWarnings("unused")
public class ListFragmentBase extends ListFragment {

    public DialogHelper getDialogHelper() {
        if (getActivity() == null) {
            return null;
        }
        // This constructor uses the activity as the callback target when it implements
        // FragmentDialogCallbackIfc; otherwise a dialog requested with a nonzero request tag makes
        // DialogHelper throw.
        return new DialogHelper(getActivity());
    }

    public DialogHelper getDialogHelper(FragmentDialogCallbackIfc fragmentDialogCallbackIfc) {
        if (getActivity() == null) {
            return null;
        }
        return new DialogHelper(getActivity(), fragmentDialogCallbackIfc);
    }

    public ActionBarHelper getActionBarHelper() {
        FirstTouchActivity ft = getFirstTouchActivity();
        if (ft == null) {
            return null;
        }
        return ft.getActionBarHelper();
    }

    public FirstTouchActivity getFirstTouchActivity() {
        Activity fragmentActivity = getActivity();
        FirstTouchActivity result = null;
        if (fragmentActivity != null && fragmentActivity instanceof FirstTouchActivity) {
            result = (FirstTouchActivity) fragmentActivity;
        }
        return result;
    }

}
