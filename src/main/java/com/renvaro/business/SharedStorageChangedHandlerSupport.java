/*
 * Dispatch support for shared-storage changes: fireEvent unpacks each event into the listener's
 * callback, which takes the key, the old value and the new value.
 */
package com.renvaro.business;

import com.renvaro.common.EventListenerSupportBase;

public class SharedStorageChangedHandlerSupport extends EventListenerSupportBase<SharedStorageChangedListener, SharedStorageChangedEventObject> {

  @Override
  protected void fireEvent(SharedStorageChangedListener listener, SharedStorageChangedEventObject event) {
    listener.onSharedStorageChanged(event.getKey(), event.getOldValue(), event.getNewValue());
  }
}
