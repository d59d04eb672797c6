/*
 * Typed collection of DeviceSetting items, mapped to the ArrayOfDeviceSetting element; the base
 * collection class calls the three overrides to learn which class to create for each item and
 * which element name and namespace to use.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class DeviceSettingsCollection extends WcfSoapObjectCollection<DeviceSetting> {
    public static final String MappingName = "ArrayOfDeviceSetting";

    public DeviceSettingsCollection() {
        super(MappingName);
    }

    public DeviceSettingsCollection(String namespace, String name) {
        super(namespace, name);
    }

    @Override	
	protected Class<? extends WcfSoapObject> getItemType() {
        return DeviceSetting.class;
    }

    @Override
	protected String getItemName() {
        return DeviceSetting.MappingName;
    }

    @Override
	protected String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
    }
}
