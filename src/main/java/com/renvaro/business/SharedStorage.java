/*
 * Stores string values per signed-in user by prefixing each key with a fixed tag and the user name
 * before handing it to ConfigSettings. SetValue reads the old value first, so the change can be
 * reported to subscribers through SharedStorageChangedHandlerSupport. GetValues lists the current
 * user's entries back with the prefix stripped.
 */
package com.renvaro.business;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;

import java.util.HashMap;
import java.util.Map;

public enum SharedStorage {
  Instance;

  public static final String SharedStoragePrefix = "SharedStorage";

  private SharedStorageChangedHandlerSupport _handler = new SharedStorageChangedHandlerSupport();

  public String GetValue(String key) {
    NewUserCredentials userCredentials = NewAuthenticator.getInstance().getCurrentCredentials();
    // With no signed-in user, the method returns null instead of doing a lookup.
    if (userCredentials == null) {
      return null;
    }
    // For example, user "ann" and key "theme" are stored under "SharedStorage_ann_theme".
    String realKey = SharedStoragePrefix + "_" + userCredentials.getUserName() + "_" + key;
    return ConfigSettings.getInstance().getValueString(realKey);
  }

  public void SetValue(String key, String value) {
    // The old value is captured before writing so the event can report it; it is null when the key
    // had no value.
    String currentValue = GetValue(key);
    String realKey = SharedStoragePrefix + "_" + NewAuthenticator.getInstance().getCurrentCredentials().getUserName() + "_" + key;
    ConfigSettings.getInstance().setValueString(realKey, value);
    // A change is reported on every set, even when the new value equals the old one.
    sharedStorageChanged(key, currentValue, value);
  }

  public Map<String, String> GetValues() {
    Map<String, String> values = new HashMap<>();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getGlobalContext());
    Map<String, ?> allEntries = preferences.getAll();
    NewUserCredentials userCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

    // Scans every entry of the default SharedPreferences for the user's prefix and strips it, so
    // for user "ann" the entry "SharedStorage_ann_theme" is returned as "theme". Values are
    // converted with toString.
    for (String key : allEntries.keySet()) {
      if (key.startsWith(SharedStoragePrefix + "_" + userCredentials.getUserName() + "_")) {
        values.put(key.substring((SharedStoragePrefix + "_" + userCredentials.getUserName() + "_").length()), allEntries.get(key).toString());
      }
    }

    return values;
  }

  public void subscribeSharedStorageChanged(SharedStorageChangedListener listener) {
    _handler.registerListener(listener);
  }

  public void unsubscribeSharedStorageChanged(SharedStorageChangedListener listener) {
    _handler.unregisterListener(listener);
  }

  private void sharedStorageChanged(String key, String oldValue, String newValue) {
    // The event object is built only when at least one listener is registered; it is then passed
    // to fireEventAsync.
    if (_handler.hasListeners()) {
      _handler.fireEventAsync(new SharedStorageChangedEventObject(this,key,oldValue,newValue));
    }
  }
}
