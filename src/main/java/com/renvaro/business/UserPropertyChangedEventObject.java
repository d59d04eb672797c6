/*
 * Describes one user-property change: the property name plus its old and new values. The old value
 * is "" when the property was absent before.
 */
package com.renvaro.business;

import java.util.EventObject;

class UserPropertyChangedEventObject extends EventObject {

  private static final long serialVersionUID = -7201373446970811376L;

  private String _propertyName;
  private String _oldValue;
  private String _newValue;

  public UserPropertyChangedEventObject(Object sender, String propertyName, String oldValue, String newValue) {
    super(sender);
    _propertyName = propertyName;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public String getOldValue() {
    return _oldValue;
  }

  public String getNewValue() {
    return _newValue;
  }
}
