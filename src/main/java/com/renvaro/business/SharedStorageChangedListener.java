/*
 * Callback for shared-storage writes; oldValue is null when the key had no earlier value.
 */
package com.renvaro.business;

public interface SharedStorageChangedListener {
  void onSharedStorageChanged(String key, String oldValue, String newValue);
}
