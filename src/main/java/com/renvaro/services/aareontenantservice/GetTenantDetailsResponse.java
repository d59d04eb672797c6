/*
 * Receives the GetTenantDetails reply as one TenantDetails object rather than a list. addMapping
 * registers this class, maps GetTenantDetailsResult straight to TenantDetails, and maps an
 * "Addresses" element to AddressCollection. That collection is read by a serializer built with the
 * data-contract namespace and the name Addresses. setProperty stores the parsed object, and
 * getTenantDetails returns it.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetTenantDetailsResponse extends WcfResponseBase
{
    public GetTenantDetailsResponse()
    {
        super(MappingName);
    }

    private static final String MappingName = "GetTenantDetailsResponse";

    private static final int _count = 1;

    private static final String GetTenantDetailsResultPropertyName = "GetTenantDetailsResult";

    static void addMapping(WcfSoapEnvelope envelope)
    {
        envelope.addMapping("http://tempuri.org/", MappingName, GetTenantDetailsResponse.class);
        envelope.addMapping("http://tempuri.org/", GetTenantDetailsResultPropertyName, TenantDetails.class);
        // A new serializer is created on every addMapping call, unlike the list responses, which
        // share one static instance.
        envelope.addMapping("http://tempuri.org/",
                "Addresses",
                AddressCollection.class,
                new AddressCollectionSerializer("http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant", "Addresses"));
    }

    private TenantDetails _tenantDetails;

    /**
     * Unlike the list getters, this does not create a default, so it returns null until
     * setProperty has stored a value.
     */
    public TenantDetails getTenantDetails()
    {
        return _tenantDetails;
    }

    @Override
    public Object getProperty(int index)
    {
        return _tenantDetails;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        info.name = GetTenantDetailsResultPropertyName;
        info.type = TenantDetails.class;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // The cast throws a ClassCastException if parsing produced something other than
        // TenantDetails. A null value is stored as null.
        _tenantDetails = (TenantDetails) value;
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }
}
