/*
 * Dispatch support for replacement of user properties: fireEvent hands the collection inside the
 * DataEventObject to the listener.
 */
package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class UserPropertiesChangedHandlerSupport extends EventListenerSupportBase<UserPropertiesChangedListener, DataEventObject<UserPropertyCollection>> {

  @Override
  protected void fireEvent(UserPropertiesChangedListener listener, DataEventObject<UserPropertyCollection> event) {
    listener.onUserPropertiesChanged(event.getData());
  }
}
