package com.renvaro.android.extensions;

/**
 * Action bar helper handed out by FirstTouchActivity hosts. No caller uses any member of it yet;
 * it exists as the return type of getActionBarHelper.
 */
public class ActionBarHelper {
}
