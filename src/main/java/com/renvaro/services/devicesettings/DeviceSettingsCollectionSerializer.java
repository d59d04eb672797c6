/*
 * Supplies WcfSoapObjectCollectionSerializer with the collection and item types, plus the element
 * names and namespaces, that it needs to read or write a list of DeviceSetting. The collection
 * name and namespace are chosen per instance, while the item type, name and namespace are fixed.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class DeviceSettingsCollectionSerializer extends WcfSoapObjectCollectionSerializer<DeviceSetting> {
    private final String _collectionNamespace;
    private final String _collectionName;

    /**
     * The defaults describe an ArrayOfDeviceSetting element in the tempuri namespace;
     * GetAllSettingsResponse instead passes the name of its result element.
     */
    public DeviceSettingsCollectionSerializer() {
        this._collectionNamespace = "http://tempuri.org/";
        this._collectionName = "ArrayOfDeviceSetting";
    }

    public DeviceSettingsCollectionSerializer(String namespace, String name) {
        this._collectionNamespace = namespace;
        this._collectionName = name;
    }

    @Override
	protected String getCollectionNamespace() {
        return this._collectionNamespace;
    }

    @Override
	protected String getCollectionName() {
        return this._collectionName;
    }

    @Override
	protected Class<? extends WcfSoapObjectCollection<DeviceSetting>> getCollectionType() {
        return DeviceSettingsCollection.class;
    }

    @Override
	protected Class<DeviceSetting> getItemType() {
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
