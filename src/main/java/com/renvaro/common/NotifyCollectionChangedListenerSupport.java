package com.renvaro.common;

/** Provides the facility for listeners to register to receive
 * notifications of changes to collection(s) and also for
 * producers of objects that implement a collection to issue those 
 * notifications easily.
 *
 */
public class NotifyCollectionChangedListenerSupport
		extends
			EventListenerSupportBase<CollectionChangedListener, NotifyCollectionChangedEventObject> {
	/** Called by the {@link EventListenerSupportBase} to 
	 * notify a listener of a change.
	 * 
	 * @param listener The listener to be notified
	 * @param o the {@link NotifyCollectionChangedEventObject}
	 * that represents details of the change
	 */
	@Override
	protected void fireEvent(CollectionChangedListener listener,
			NotifyCollectionChangedEventObject o) {
		// Binds the generic support base to CollectionChangedListener, so each event fired through
		// the base reaches onCollectionChanged.
		listener.onCollectionChanged(o);
	}
}
