/*
 * Callback for a change to one named user property.
 */
package com.renvaro.business;

public interface UserPropertyChangedListener {

  void onUserPropertyChanged(String propertyName, String oldValue, String newValue);

}
