/*
 * Callback that receives the new prevent-navigation-back flag as a primitive boolean.
 */
package com.renvaro.forms.listeners;

public interface PreventNavigationBackChangedListener
{
	public void onPreventNavigationBackChanged(boolean newValue);
}
