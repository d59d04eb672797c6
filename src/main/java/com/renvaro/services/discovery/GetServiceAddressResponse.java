/*
 * Receives the GetServiceAddress reply as one string property, GetServiceAddressResult, and
 * addMapping ties this class to the GetServiceAddressResponse element in the tempuri namespace.
 * The client reads the value through getServiceAddress.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetServiceAddressResponse extends WcfResponseBase {
    private static final String MappingName = "GetServiceAddressResponse";
    private static final String GetServiceAddressResultPropertyName = "GetServiceAddressResult";
    private static final int _count = 1;
    private String _serviceAddress;

    public GetServiceAddressResponse() {
        super("GetServiceAddressResponse");
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", "GetServiceAddressResponse", GetServiceAddressResponse.class);
    }

    public String getServiceAddress() {
        return this._serviceAddress;
    }

    /**
     * With a count of 1, every index maps to the same field, so no index check is made in any of
     * the property methods.
     */
    @Override
    public Object getProperty(int index) {
        return this._serviceAddress;
    }

    @SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = GetServiceAddressResultPropertyName;
        info.type = PropertyInfo.STRING_CLASS;
    }

    @Override
    public void setProperty(int index, Object value) {
        // A null result stays null, so getServiceAddress can return null even when a response
        // arrived; other values are converted with toString.
        this._serviceAddress = value == null ? null : value.toString();
    }

    @Override
    public int getPropertyCount() {
        return GetServiceAddressResponse._count;
    }
}
