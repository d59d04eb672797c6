package com.renvaro.common;

import java.beans.PropertyChangeEvent;

/** Defines the requirements for a listener to receive notifications 
 * when all or some of an object's properties have changed
 */
public interface PropertyChangedListener {
	/** Called when all or some of an object's properties have changed
	 * 
	 * @param object The <code>PropertyChangeEvent</code> representing which properties 
	 * have changed.
	 */
	void onPropertyChanged(PropertyChangeEvent object);
}
