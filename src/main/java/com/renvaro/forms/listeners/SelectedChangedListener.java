/*
 * Callback that receives the object whose selection changed and its new state.
 */
package com.renvaro.forms.listeners;

public interface SelectedChangedListener
{
	public void onSelectedChanged(Object target, boolean selected);
}
