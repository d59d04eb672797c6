/*
 * Callback that receives the user's new permission list.
 */
package com.renvaro.business;

import com.renvaro.services.identity.Permission;

import java.util.List;

public interface UserPermissionsChangedListener {

  void onUserPermissionsChanged(List<Permission> newUserPermissions);

}
