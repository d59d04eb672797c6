/*
 * Receives the schedule item confirmed in the picker and the chosen location's value, or null.
 */
package com.renvaro.forms.controls.doorstep;

import com.renvaro.business.forms.datasources.DoorstepScheduleItem;

public interface OnDoorstepSelectionListener {
	void onDoorstepItemSelected(DoorstepScheduleItem node, String location);
}
