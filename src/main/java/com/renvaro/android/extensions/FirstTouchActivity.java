/*
 * Implemented by host activities so fragments can fetch their helpers.
 */
package com.renvaro.android.extensions;

public interface FirstTouchActivity {
    ActionBarHelper getActionBarHelper();

    DialogHelper getDialogHelper();
}
