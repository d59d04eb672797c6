/*
 * Callback with no arguments, so it signals only that the selected item changed.
 */
package com.renvaro.forms.listeners;

public interface SelectedItemChangedListener
{
	public void onSelectedItemChanged();
}
