/*
 * Dispatch support for single-property changes: fireEvent unpacks each event into the listener's
 * callback, which takes the name, the old value and the new value.
 */
package com.renvaro.business;

import com.renvaro.common.EventListenerSupportBase;

public class UserPropertyChangedHandlerSupport extends EventListenerSupportBase<UserPropertyChangedListener, UserPropertyChangedEventObject> {

  @Override
  protected void fireEvent(UserPropertyChangedListener listener, UserPropertyChangedEventObject event) {
    listener.onUserPropertyChanged(event.getPropertyName(), event.getOldValue(), event.getNewValue());
  }
}
