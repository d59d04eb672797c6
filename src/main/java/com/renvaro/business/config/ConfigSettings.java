package com.renvaro.business.config;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.services.devicesettings.DeviceSetting;
import com.renvaro.utilities.EventLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Application level settings accessible by key.
 */
public class ConfigSettings {	
	/**
	 * Default shared preferences of the global application context, fetched on first use.
	 */
	private SharedPreferences _settings;
	private static ConfigSettings instance = null;
	
	/**
	 * Replaces any existing instance, dropping its listeners, translator and provisioned-key set.
	 */
	public static void createInstance() {
		instance = new ConfigSettings();
	}
	
	public static ConfigSettings getInstance() {
		if (instance == null) {
			createInstance();
		}
		
		return instance;
	}
	
	private SharedPreferences getSettings() {
		if (_settings == null)
			_settings = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getGlobalContext());
		return _settings;
	}

    /**
     *  Simple strongly typed static settings that acts as a global container for the strongly typed settings 
     *  should any global function be required.
	 */
	public final static class KnownSettings
	{
		public final static String DemoDevice = "DemoDevice";
		public final static String InternalCameraCapture = "InternalCameraCapture";
		public final static String KeepAliveHttps = "KeepAliveHttps";
		public final static String LastDiscoveryService = "LastDiscoveryService";
		public final static String DiscoveryServiceConfiguration = "DiscoveryServiceConfiguration";
		public final static String LastUserName = "LastUserName";
		public final static String AutoUploadLogs = "AutoUploadLogs";
		
		/**
		 * Boolean value indicating if the logs are to be automatically uploaded.
		 */
		public static boolean isAutoUploadLogs() {
			return getInstance().getValueBoolean(AutoUploadLogs, _defaultAutoUploadLogs);
		}
		private static boolean _defaultAutoUploadLogs = false;
		public static void setAutoUploadLogs(final boolean value) {
			getInstance().setValueBoolean(AutoUploadLogs, value);
		}

		/**
		 * Boolean value indicating if the demo device settings should be used.
		 */
		public static boolean getDemoDevice() {
			return getInstance().getValueBoolean(DemoDevice, _defaultDemoDevice);
			}
		private static boolean _defaultDemoDevice = false;
		public static void setDemoDevice(final boolean value) {
			getInstance().setValueBoolean(DemoDevice, value);
		}

		/**
		 * Boolean value indicating if the camera capture uses the internal camera.
		 */
		public static boolean getInternalCameraCapture() {
			return getInstance().getValueBoolean(InternalCameraCapture, _defaultInternalCameraCapture);
		}
		
		private static boolean _defaultInternalCameraCapture = false;
		public static void setInternalCameraCapture(final boolean value) {
			getInstance().setValueBoolean(InternalCameraCapture, value);
		}

		/**
		 * Boolean value indicating if the keep alive https setting should be used.
		 */
		public static boolean getKeepAliveHttps() {
			return getInstance().getValueBoolean(KeepAliveHttps, _defaultKeepAliveHttps);
		}
		private static boolean _defaultKeepAliveHttps = false;

		public static void setKeepAliveHttps(final boolean value) {
			getInstance().setValueBoolean(KeepAliveHttps, value);
		}

		private static int _defaultMaxColumns = 2;
	}
	
	/**
	 * Maps server keys and values to local ones in getSettingsFromServer; with none set, server
	 * settings are stored as received.
	 */
	private IServerSettingsTranslator settingsTranslator = null;
	
	public void setServerSettingsTranslator(IServerSettingsTranslator translator) {
		this.settingsTranslator = translator;
	}
	
	private ConfigSettings () {
	}
	
	/**
	 * Simple get value string with default empty string when not specified
	 */
	public String getValueString(String name) {
		com.renvaro.common.Guard.argumentNotNullOrEmpty(name, "name");
		// An absent key reads as an empty string, not null.
		return getSettings().getString(name, "");
	}
	
	/**
	 * Simple get value boolean with default value
	 */
	public boolean getValueBoolean(String name, boolean defaultValue) {
		com.renvaro.common.Guard.argumentNotNullOrEmpty(name, "name");
		try {
			return getSettings().getBoolean(name, defaultValue);
		} catch (ClassCastException ex) { //Value type has changed, so convert it..
			// The stored value is rewritten as a boolean: any text other than "true" (in any case)
			// becomes false, and a non-text value leaves the key unchanged. This call still
			// returns defaultValue, and later reads get the converted value.
			Editor edit = getSettings().edit();
			try {
				String oldValue = getSettings().getString(name, Boolean.toString(defaultValue));
				edit.remove(name);
				edit.putBoolean(name, Boolean.parseBoolean(oldValue));
			} catch (Exception ex2) {
			} finally {
				edit.commit();
			}
			return defaultValue;
		}
	}
	
	/**
	 * Simple get value long with default value
	 */
	public long getValueLong(String name, long defaultValue) {
		com.renvaro.common.Guard.argumentNotNullOrEmpty(name, "name");
		try {
			return getSettings().getLong(name, defaultValue);
		} catch (ClassCastException ex) { //Value type has changed, so convert it..
			// If the old text does not parse as a long, the remove still commits, so the key is
			// deleted and later reads return the default. A non-text value leaves the key
			// unchanged. This call returns defaultValue either way.
			Editor edit = getSettings().edit();
			try {
				String oldValue = getSettings().getString(name, Long.toString(defaultValue));
				edit.remove(name);
				edit.putLong(name, Long.parseLong(oldValue));
			} catch (Exception ex2) {
			} finally {
				edit.commit();
			}
			return defaultValue;
		}
	}
	
	/**
	 * Simple get value int with default value
	 */
	public int getValueInt(String name, int defaultValue) {
		com.renvaro.common.Guard.argumentNotNullOrEmpty(name, "name");
		try {
			return getSettings().getInt(name, defaultValue);
		} catch (ClassCastException ex) { //Value type has changed, so convert it..
			// As in getValueLong: e.g. "12" is rewritten as the int 12, while "abc" deletes the
			// key. This call returns defaultValue either way.
			Editor edit = getSettings().edit();
			try {
				String oldValue = getSettings().getString(name, Integer.toString(defaultValue));
				edit.remove(name);
				edit.putInt(name, Integer.parseInt(oldValue));
			} catch (Exception ex2) {
			} finally {
				edit.commit();
			}
			return defaultValue;
		}
	}
	
	/**
	 * Saves a string value, unless it is provisioned by the server, if the old value doesn't match the new one.
	 * This then raises an event so the settings change can be handled.
	 */
	public void setValueString(String name, String value) { 
		setValueString(name, value, false);
	}
	
	/**
	 * forceUpdate lets a caller overwrite a key the server has provisioned; without it, such keys
	 * are left as they are.
	 */
	public void setValueString(String name, String value, boolean forceUpdate) { 
		boolean updateKey = false;
		if(forceUpdate)
			updateKey = true;
		else if(!isProvisionedByServer(name))
			updateKey = true;
			
		if(updateKey){
			String oldValue = getSettings().getString(name, null);
			// Writes and notifies only when the value changes; a null value removes the key, and
			// an unchanged value raises no event.
			if((oldValue == null && value != null) || (oldValue != null && !oldValue.equals(value))) {
				Editor edit = getSettings().edit();
				if (value == null) {
					edit.remove(name);
				} else {
					edit.putString(name, value);
				}
				edit.commit();
				onConfigSettingsChanged(name);
			}
		}
	}
	
	/**
	 * Saves a bool value unless it is provisioned by the server.
	 * This then raises an event so the settings change can be handled.
	 */
	public void setValueBoolean(String name, boolean value) {
		setValueBoolean(name, value, false);
	}
	
	public void setValueBoolean(String name, boolean value, boolean forceUpdate){
		boolean updateKey = false;
		if(forceUpdate)
			updateKey = true;
		else if(!isProvisionedByServer(name))
			updateKey = true;
			
		if(updateKey){
			try {
				// A typed read detects a value stored under another type, which is removed before
				// the boolean is written. Unlike setValueString, the event fires even when the
				// value is unchanged.
				getSettings().getBoolean(name, false);
			} catch (ClassCastException ex) { //Value type has changed, so remove it..
				Editor edit = getSettings().edit();
				edit.remove(name);
				edit.commit();
			}
			Editor edit = getSettings().edit();
			edit.putBoolean(name, value);
			edit.commit();
			onConfigSettingsChanged(name);
		}
	}
	
	/**
	 * Saves a long value unless it is provisioned by the server.
	 * This then raises an event so the settings change can be handled.
	 */
	public void setValueLong(String name, long value) { 
		setValueLong(name, value, false);
	}
	
	public void setValueLong(String name, long value, boolean forceUpdate) { 
		boolean updateKey = false;
		if(forceUpdate)
			updateKey = true;
		else if(!isProvisionedByServer(name))
			updateKey = true;
			
		if(updateKey){
			try {
				// Same type probe as setValueBoolean; the event fires on every write.
				getSettings().getLong(name, 0);
			} catch (ClassCastException ex) { //Value type has changed, so remove it..
				Editor edit = getSettings().edit();
				edit.remove(name);
				edit.commit();
			}
			Editor edit = getSettings().edit();
			edit.putLong(name, value);
			edit.commit();
			onConfigSettingsChanged(name);
		}
	}
	
	/**
	 * Saves an int value unless it is provisioned by the server.
	 * This then raises an event so the settings change can be handled.
	 */
	public void setValueInt(String name, int value) { 
		setValueInt(name, value, false);
	}
	
	public void setValueInt(String name, int value, boolean forceUpdate) { 
		boolean updateKey = false;
		if(forceUpdate)
			updateKey = true;
		else if(!isProvisionedByServer(name))
			updateKey = true;
		
		if(updateKey){		
			try {
				// Same type probe as setValueBoolean; the event fires on every write.
				getSettings().getInt(name, 0);
			} catch (ClassCastException ex) { //Value type has changed, so remove it..
				Editor edit = getSettings().edit();
				edit.remove(name);
				edit.commit();
			}
			Editor edit = getSettings().edit();
			edit.putInt(name, value);
			edit.commit();
			onConfigSettingsChanged(name);
		}
	}
	
	public void removeSetting(String name){
	}
	
	
	
	private void onConfigSettingsChanged(String name) {
		
		// A change of discovery service drops the server's provisioning, so every key is locally
		// writable until getSettingsFromServer runs again.
		if(name.equals(KnownSettings.LastDiscoveryService))
			serverProvisionedKeys.clear();
		
		if (_configSettingsChangedSupport.hasListeners()) {
			ConfigSettingChangedEventObject evt = new ConfigSettingChangedEventObject(this, name);
			_configSettingsChangedSupport.fireEvent(evt);
		}
	}
	
	public void registerConfigSettingsChangedListener(ConfigSettingsChangeListener listener) {
		_configSettingsChangedSupport.registerListener(listener);
	}
	
	public void unregisterConfigSettingsChangedListener(ConfigSettingsChangeListener listener) {
		_configSettingsChangedSupport.unregisterListener(listener);
	}
	
	private ConfigSettingsChangedEventSupport _configSettingsChangedSupport = new ConfigSettingsChangedEventSupport(); 
	
	private class ConfigSettingsChangedEventSupport extends EventListenerSupportBase<ConfigSettingsChangeListener, ConfigSettingChangedEventObject> {
		
		@Override
		protected void fireEvent(ConfigSettingsChangeListener listener, ConfigSettingChangedEventObject event) {
			// Null listeners are skipped.
			if (listener != null) {
				listener.onConfigSettingChanged(event);
			}
		}
	}
	
	/**
	 * Filled only by getSettingsFromServer; setters called without forceUpdate skip these keys.
	 */
	private Set<String> serverProvisionedKeys = new HashSet<String>();
	
	public boolean isProvisionedByServer(String key){
		return serverProvisionedKeys.contains(key);
	}
	
	public boolean hasSetting(String name){
		return getSettings().contains(name);
	}
	
	public void getSettingsFromServer(){
		DeviceSettingsServiceActionCaller caller = new DeviceSettingsServiceActionCaller();
		
		// If retrieval fails, the provisioned-key set and the stored values stay as they were.
		if(caller.getDeviceSettingsWithRetry()){
			// Cleared first, so keys the server no longer sends become locally writable and
			// setValueString below is not blocked by the previous round.
			serverProvisionedKeys.clear();
			
			List<DeviceSetting> retrievedSettings = caller.getRetrievedSettings();
			for (DeviceSetting deviceSetting : retrievedSettings) {
				try{
					boolean useProvidedValue = true;
					String key = deviceSetting.getName();
					String value = deviceSetting.getValue();
					if(settingsTranslator != null){
						// Rejected keys are neither stored nor marked provisioned.
						if( ! settingsTranslator.isServerKeyAccepted(key))
							continue;
						
						// get the local key of the setting based on the server key
						String localKey = settingsTranslator.getLocalKeyFromServerKey(key);
						if(localKey != null)
							key = localKey;
	
						// check if the value of the setting is handled locally
						boolean usedHandler = settingsTranslator.handleValueLocally(key, value, ConfigSettings.getInstance());
						if(usedHandler)
							useProvidedValue = false;
						
						// get the local value of the setting based on the server value, only if the setting was not handled locally
						if(useProvidedValue){
							String localValue = settingsTranslator.getLocalValueFromServerValue(key, value);
							if(localValue != null)
								value = localValue;
						}
					}
					// The value must be stored before the key is marked provisioned, or
					// setValueString would skip it. A key sent twice keeps its first value. Keys
					// handled locally are still marked. If LastDiscoveryService is sent with a new
					// value, its change event clears the set, dropping keys marked earlier in this
					// loop.
					if(useProvidedValue){
						// as long as the prop was not handled locally
						setValueString(key, value);
					}
					// ensure the prop is added to the list of setting provisioned by the server
					serverProvisionedKeys.add(key);
				}catch(Exception ex){
					// A failing setting is logged and not marked provisioned; the remaining
					// settings are still applied.
					EventLog.logException(ex, "Error in applying server-provisioned config setting, key: " + deviceSetting.getName() + " and value: " + deviceSetting.getValue());
				}
			}
		}
	}
}
