/*
 * Adapts the generic listener support to SelectedItemChangedListener. The event object is ignored,
 * so listeners learn only that a change happened.
 */
package com.renvaro.forms.listeners;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class SelectedItemListenerSupport extends EventListenerSupportBase<SelectedItemChangedListener, EventObject> {

	@Override
	protected void fireEvent(SelectedItemChangedListener listener, EventObject event) {
		listener.onSelectedItemChanged();
	}
}
