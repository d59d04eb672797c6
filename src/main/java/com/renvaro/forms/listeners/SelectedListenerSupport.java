/*
 * Adapts the generic listener support to SelectedChangedListener by passing the event source and
 * its Boolean data.
 */
package com.renvaro.forms.listeners;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class SelectedListenerSupport extends EventListenerSupportBase<SelectedChangedListener, DataEventObject<Boolean>>
{
	@Override
	protected void fireEvent(SelectedChangedListener listener, DataEventObject<Boolean> evt)
	{
		// Null data would throw NullPointerException when it is unboxed into the boolean
		// parameter.
		listener.onSelectedChanged(evt.getSource(), evt.getData());
	}
}
