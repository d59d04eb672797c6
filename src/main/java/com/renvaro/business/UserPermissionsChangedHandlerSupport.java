/*
 * Dispatch support for permission changes: fireEvent passes the permission list held in each
 * DataEventObject to the listener.
 */
package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.services.identity.Permission;

import java.util.List;

public class UserPermissionsChangedHandlerSupport extends EventListenerSupportBase<UserPermissionsChangedListener, DataEventObject<List<Permission>>> {

  @Override
  protected void fireEvent(UserPermissionsChangedListener listener, DataEventObject<List<Permission>> event) {
    listener.onUserPermissionsChanged(event.getData());
  }
}
