/*
 * Describes the parameterless GetAllDeviceSettings request. It reports zero serializable
 * properties, so each indexed property method throws IndexOutOfBoundsException, and it returns the
 * SOAP action used by the client.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetAllSettingsRequest extends WcfRequestBase {
    private static final String Action = "GetAllDeviceSettings";
    private static final String SoapAction = "http://tempuri.org/IDeviceSettingsService/GetAllDeviceSettings";
    private static final int _count = 0;
    /**
     * The user name is held only in this field; with a property count of zero, it is not reported
     * through the indexed property methods below.
     */
    private String _userName;

    public GetAllSettingsRequest() {
        super("GetAllDeviceSettings");
    }

    public String getUserName() {
        return this._userName;
    }

    public void setUserName(String userName) {
        this._userName = userName;
    }

    @Override
    public Object getProperty(int index) {
        throw new IndexOutOfBoundsException();
    }

    @SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int index, Object value) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return GetAllSettingsRequest._count;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }
}
