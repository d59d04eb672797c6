package com.renvaro.android.extensions;

import android.app.DialogFragment;

/**
 * Interface to get results from a dialog fragment.
 */
public interface FragmentDialogCallbackIfc {
    /**
     * Called when a positive result is received from a dialog fragment.
     *
     * @param fragment fragment that this request came from.
     * @param tag      the request tag
     */
    void onDialogFragmentPositiveResult(DialogFragment fragment, int tag);

    /**
     * Called when a negative result is received from a dialog fragment.
     *
     * @param fragment fragment that this request came from.
     * @param tag      the request tag
     */
    void onDialogFragmentNegativeResult(DialogFragment fragment, int tag);
}
