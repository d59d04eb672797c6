/*
 * Receives the GetTenancies reply. addMapping registers this class for the response element and
 * maps GetTenanciesResult to TenancyCollection, which is decoded by a static
 * TenancyCollectionSerializer named after that element. setProperty stores the decoded list, and
 * getTenancies returns it or an empty list. These mappings apply only to the envelope passed to
 * addMapping.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetTenanciesResponse extends WcfResponseBase
{
    public GetTenanciesResponse()
    {
        super(MappingName);
    }

    private static final String MappingName = "GetTenanciesResponse";

    private static final int _count = 1;

    private static final String GetTenanciesResultPropertyName = "GetTenanciesResult";

    static void addMapping(WcfSoapEnvelope envelope)
    {
        envelope.addMapping("http://tempuri.org/", MappingName, GetTenanciesResponse.class);
        envelope.addMapping("http://tempuri.org/", GetTenanciesResultPropertyName, TenancyCollection.class, _serializer);
    }

    /**
     * This serializer is static and shared by all envelopes mapped through addMapping. It is built
     * with the result element's name so the list is matched under GetTenanciesResult.
     */
    private static final TenancyCollectionSerializer _serializer =
            new TenancyCollectionSerializer("http://tempuri.org/", GetTenanciesResultPropertyName);

    private List<Tenancy> _tenancies;

    /**
     * Creates an empty list if none is stored, so callers never see null.
     */
    public List<Tenancy> getTenancies()
    {
        if (_tenancies == null)
            _tenancies = new ArrayList<Tenancy>();

        return _tenancies;
    }

    @Override
    public Object getProperty(int index)
    {
        // The index is ignored because the count is one. The raw field is returned, so this is
        // null until setProperty or the getter runs.
        return _tenancies;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        info.name = GetTenanciesResultPropertyName;
        info.type = TenancyCollection.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setProperty(int index, Object value)
    {
        // Null becomes an empty list. Any other value is cast without a check, so a value that is
        // not a List fails with a ClassCastException.
        _tenancies = (value == null ? new ArrayList<Tenancy>() : (List<Tenancy>)value);
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }
}
