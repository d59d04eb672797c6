/*
 * An EventObject that carries the name of the setting that changed, along with its source.
 */
package com.renvaro.business.config;

import java.util.EventObject;

public class ConfigSettingChangedEventObject extends EventObject {

	private static final long serialVersionUID = -469484120659360590L;

	private String _settingName;
	
	public ConfigSettingChangedEventObject(Object source, String settingName) {
		super(source);
		_settingName = settingName;
	}
	
	public String getSettingName() {
		return _settingName;
	}
}
