/*
 * Adapts the generic listener support to PreventNavigationBackChangedListener by forwarding the
 * event's Boolean data to a listener.
 */
package com.renvaro.forms.listeners;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class PreventNavigationBackChangedHandlerSupport extends EventListenerSupportBase<PreventNavigationBackChangedListener, DataEventObject<Boolean>>
{
	@Override
	protected void fireEvent(PreventNavigationBackChangedListener listener, DataEventObject<Boolean> evt)
	{
		// The event data must not be null, because unboxing it into the boolean parameter throws
		// NullPointerException.
		listener.onPreventNavigationBackChanged(evt.getData());
	}
}
