/*
 * Adapts the generic listener support to NextBlockChangedListener. fireEvent passes only the
 * event's string data to a listener and drops the event source.
 */
package com.renvaro.forms.listeners;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class NextBlockChangedHandlerSupport extends EventListenerSupportBase<NextBlockChangedListener, DataEventObject<String>>
{
	@Override
	protected void fireEvent(NextBlockChangedListener listener, DataEventObject<String> evt)
	{
		listener.onNextBlockChanged(evt.getData());
	}
}
