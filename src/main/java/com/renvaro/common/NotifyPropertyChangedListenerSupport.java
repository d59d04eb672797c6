package com.renvaro.common;

import java.beans.PropertyChangeEvent;

/** Provides the facility for listeners to register to receive
 * notifications of changes to objects and also for
 * producers of objects to issue those notifications easily.
 * 
 */
public class NotifyPropertyChangedListenerSupport extends
		EventListenerSupportBase<PropertyChangedListener, PropertyChangeEvent> {
	/** Called by the {@link EventListenerSupportBase} to 
	 * notify a listener of a change.
	 * 
	 * @param listener The listener to be notified
	 * @param o The {@link PropertyChangeEvent} that represents details
	 * of the change
	 */
	@Override
	protected void fireEvent(PropertyChangedListener listener,
			PropertyChangeEvent o) {
		// Routes each PropertyChangeEvent to onPropertyChanged; registering and unregistering come
		// from EventListenerSupportBase.
		listener.onPropertyChanged(o);
	}
}
