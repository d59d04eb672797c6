/*
 * A callback interface whose one method receives an event naming the setting that changed.
 */
package com.renvaro.business.config;

public interface ConfigSettingsChangeListener {
	public void onConfigSettingChanged(ConfigSettingChangedEventObject evt);
}
