package com.renvaro.business;

import com.renvaro.common.StringUtility;
import com.renvaro.services.identity.Permission;

/**
 * A collection of permissions built-in to the system.
 * NOTE: The consumer of any of these permission objects must not modify it, as the instances are shared.
 */
public final class UserPermissions {

  /**
   * Grants the holder broad administrative rights.
   */
  public static final Permission AdministerSystem = createPermission("Administer", "System");

  /**
   * Allows access to all forms
   */
  public static final Permission AccessAllForms = createPermission("Access", "AllForms");

  /**
   * Permission to access the named form
   */
  public static Permission createAccessFormPermission(String formName) {
    // For example, "Orders" becomes action "Access" with resource "Form-Orders".
    return createPermission("Access", StringUtility.concat("Form-", formName));
  }

  /**
   * Each call builds a new instance. The public constants are built once and then shared.
   */
  private static Permission createPermission(String action, String resource) {
    Permission permission = new Permission();

    permission.setAction(action);
    permission.setResource(resource);

    return permission;
  }
}
