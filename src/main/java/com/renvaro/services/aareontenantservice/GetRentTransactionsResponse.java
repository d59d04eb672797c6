/*
 * Receives the GetRentTransactions reply. addMapping registers this class for the response element
 * and maps the result element to RentTransactionCollection, which is decoded by a serializer built
 * with that result element's name. The parser passes the decoded list to setProperty.
 * getRentTransactions then hands it to callers, creating an empty list if nothing was stored.
 * These mappings apply only to the envelope passed to addMapping.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetRentTransactionsResponse extends WcfResponseBase
{
    public GetRentTransactionsResponse()
    {
        super(MappingName);
    }

    private static final String MappingName = "GetRentTransactionsResponse";

    private static final int _count = 1;

    private static final String GetRentTransactionsResultPropertyName = "GetRentTransactionsResult";

    static void addMapping(WcfSoapEnvelope envelope)
    {
        envelope.addMapping("http://tempuri.org/", MappingName, GetRentTransactionsResponse.class);
        envelope.addMapping("http://tempuri.org/", GetRentTransactionsResultPropertyName, RentTransactionCollection.class, _serializer);
    }

    /**
     * This serializer is static, so every envelope mapped by addMapping shares one instance. It is
     * named after GetRentTransactionsResult so that the list is matched under that element.
     */
    private static final RentTransactionCollectionSerializer _serializer =
            new RentTransactionCollectionSerializer("http://tempuri.org/", GetRentTransactionsResultPropertyName);

    private List<RentTransaction> _rentTransactions;

    /**
     * Creates an empty list if none is stored yet, so callers get an empty list, never null, when
     * no result arrived.
     */
    public List<RentTransaction> getRentTransactions()
    {
        if (_rentTransactions == null)
            _rentTransactions = new ArrayList<RentTransaction>();

        return _rentTransactions;
    }

    @Override
    public Object getProperty(int index)
    {
        // The index is ignored because the count is one. This returns the field itself, which is
        // still null until setProperty or the getter has filled it.
        return _rentTransactions;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        info.name = GetRentTransactionsResultPropertyName;
        info.type = RentTransactionCollection.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setProperty(int index, Object value)
    {
        // Null is turned into an empty list. Any other value is cast to a List without a check, so
        // a mismatched type throws a ClassCastException here.
        _rentTransactions = (value == null ? new ArrayList<RentTransaction>() : (List<RentTransaction>)value);
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }
}
