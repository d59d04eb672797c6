/*
 * Builds the GetServiceAddress request, which carries one string parameter, serviceType, that a
 * serializer reads at index 0 through the property methods; getSoapAction gives the action for the
 * call.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetServiceAddressRequest extends WcfRequestBase {
    private static final String Action = "GetServiceAddress";
    private static final String SoapAction = "http://tempuri.org/IDiscoveryService/GetServiceAddress";
    private static final String ServiceTypeParameterName = "serviceType";
    private static final int _count = 1;
    private String _serviceType;

    /**
     * The constructor is protected, so only this package and subclasses can create the request;
     * DiscoveryServiceClient does so with the caller's service type.
     */
    protected GetServiceAddressRequest(String serviceType) {
        super("GetServiceAddress");
        this._serviceType = serviceType;
    }

    @Override
	public Object getProperty(int index) {
        return this._serviceType;
    }

    @SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = ServiceTypeParameterName;
        info.type = PropertyInfo.STRING_CLASS;
    }

    @Override
	public void setProperty(int index, Object value) {
        // The index is ignored; null stays null here, unlike in GetEnvironmentResponse, and any
        // other value is stored through toString.
        this._serviceType = (value == null ? null : value.toString());
    }

    @Override
	public int getPropertyCount() {
        return GetServiceAddressRequest._count;
    }

    @Override
	public String getSoapAction() {
        return SoapAction;
    }
}
