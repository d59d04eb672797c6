/*
 * Lets a fragment react when a refresh is clicked.
 */
package com.renvaro.selfservice;

public interface IRefreshableFragment {
    void refreshClicked();
}
