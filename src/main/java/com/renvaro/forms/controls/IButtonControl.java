/*
 * Declares how callers add and remove listeners for a control's button clicks.
 */
package com.renvaro.forms.controls;

import com.renvaro.forms.controls.utils.FormControlButtonClickedListener;

public interface IButtonControl {
	void addButtonClickedListener(
            FormControlButtonClickedListener listener);

	void removeButtonClickedListener(
            FormControlButtonClickedListener listener);
}
