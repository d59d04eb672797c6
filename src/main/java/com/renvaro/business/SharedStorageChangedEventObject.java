/*
 * Carries one shared-storage write: the unprefixed key plus the old and new values, with the
 * writing storage as the event source. The old value is null when the key was previously unset.
 */
package com.renvaro.business;

import java.util.EventObject;

class SharedStorageChangedEventObject extends EventObject {

  private static final long serialVersionUID = 8836648191694868946L;
  private String _key;
  private String _oldValue;
  private String _newValue;

  public SharedStorageChangedEventObject(Object sender, String key, String oldValue, String newValue) {
    super(sender);
    _key = key;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  public String getKey() {
    return _key;
  }

  public String getOldValue() {
    return _oldValue;
  }

  public String getNewValue() {
    return _newValue;
  }
}
