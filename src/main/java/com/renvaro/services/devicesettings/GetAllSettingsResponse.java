/*
 * Receives the GetAllDeviceSettings reply, whose single property at index 0 is the
 * GetAllDeviceSettingsResult list of device settings. Before a call, addMapping registers this
 * class and the result element on the envelope, the latter with a serializer named for that
 * element in the tempuri namespace. The list is created lazily, and a null result is replaced with
 * an empty list, so getAllSettings never returns null.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetAllSettingsResponse extends WcfResponseBase {
    private static final String MappingName = "GetAllDeviceSettingsResponse";
    private static final String ResultPropertyName = "GetAllDeviceSettingsResult";
    private static final int _count = 1;
    private static final int _resultIndex = 0;
    /**
     * One static instance is shared by every envelope that addMapping touches; it carries the
     * result element's own name so that the list inside the response is recognised.
     */
    private static final DeviceSettingsCollectionSerializer _serializer = new DeviceSettingsCollectionSerializer(
            "http://tempuri.org/", "GetAllDeviceSettingsResult");
    private List<DeviceSetting> _settings;

    public GetAllSettingsResponse() {
        super("GetAllDeviceSettingsResponse");
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", "GetAllDeviceSettingsResponse",
                GetAllSettingsResponse.class);
        envelope.addMapping("http://tempuri.org/", "GetAllDeviceSettingsResult",
                DeviceSettingsCollection.class, _serializer);
    }

    public List<DeviceSetting> getAllSettings() {
        if (this._settings == null) {
            this._settings = new ArrayList<DeviceSetting>();
        }
        return this._settings;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex:
                return getAllSettings();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _resultIndex: {
                info.name = ResultPropertyName;
                info.type = DeviceSettingsCollection.class;
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _resultIndex: {
                if (value == null) {
                    this._settings = new ArrayList<DeviceSetting>();
                } else {
                    // The cast is unchecked, so a value that is not a List fails here with
                    // ClassCastException, while a List holding another element type is stored as
                    // is.
                    this._settings = ((List<DeviceSetting>) value);
                }
                return;
            }
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return GetAllSettingsResponse._count;
    }
}
