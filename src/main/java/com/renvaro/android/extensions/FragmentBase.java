/*
 * Fragment base that reaches the dialog and action bar helpers through its host activity. Every
 * accessor returns null when the fragment is detached or the host does not implement
 * FirstTouchActivity.
 */
package com.renvaro.android.extensions;

import android.app.Activity;
import android.app.Fragment;

public class FragmentBase extends Fragment {

    public DialogHelper getDialogHelper() {
        FirstTouchActivity ft = getFirstTouchActivity();
        if (ft == null) {
            return null;
        }
        return ft.getDialogHelper();
    }

    public DialogHelper getDialogHelper(FragmentDialogCallbackIfc fragmentDialogCallbackIfc) {
        FirstTouchActivity ft = getFirstTouchActivity();
        if (ft == null) {
            return null;
        }
        // Builds a new helper that reports results to the given callback instead of using the
        // activity's shared helper.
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
        // The instanceof test alone already rejects null.
        if (fragmentActivity != null && fragmentActivity instanceof FirstTouchActivity) {
            result = (FirstTouchActivity) fragmentActivity;
        }
        return result;
    }
}
