/*
 * Adapts EventListenerSupportBase to progress listeners. Its fireEvent hook is implemented by
 * passing each progress event to the listener's onReferenceUpdateUpdating.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class ReferenceUpdateUpdatingEventSupport
		extends
		EventListenerSupportBase<ReferenceUpdateUpdatingEventListener, DataEventObject<ReferenceUpdateProgressDetails>> {

	@Override
	protected void fireEvent(ReferenceUpdateUpdatingEventListener listener,
			DataEventObject<ReferenceUpdateProgressDetails> eventData) {
		listener.onReferenceUpdateUpdating(eventData);
	}
}
