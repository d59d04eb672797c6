/*
 * Receives the GetRepairHistory reply. The reply is the same Repair list type as the local repairs
 * reply, but under its own result element. addMapping registers this class and maps
 * GetRepairHistoryResult to RepairCollection through a serializer named after that element. The
 * parsed list is stored by setProperty and read back with getRepairs.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetRepairHistoryResponse extends WcfResponseBase
{
    public GetRepairHistoryResponse()
    {
        super(MappingName);
    }

    private static final String MappingName = "GetRepairHistoryResponse";

    private static final int _count = 1;

    private static final String GetRepairHistoryResultPropertyName = "GetRepairHistoryResult";

    static void addMapping(WcfSoapEnvelope envelope)
    {
        envelope.addMapping("http://tempuri.org/", MappingName, GetRepairHistoryResponse.class);
        envelope.addMapping("http://tempuri.org/", GetRepairHistoryResultPropertyName, RepairCollection.class, _serializer);
    }

    /**
     * This serializer is static and is a separate instance from the local repairs one, because its
     * collection name is GetRepairHistoryResult rather than GetLocalRepairsResult.
     */
    private static final RepairCollectionSerializer _serializer =
            new RepairCollectionSerializer("http://tempuri.org/", GetRepairHistoryResultPropertyName);

    private List<Repair> _repairs;

    /**
     * Creates an empty list if nothing is stored, so the result is never null.
     */
    public List<Repair> getRepairs()
    {
        if (_repairs == null)
            _repairs = new ArrayList<Repair>();

        return _repairs;
    }

    @Override
    public Object getProperty(int index)
    {
        // The index is ignored because the count is one. This returns the raw field, which can be
        // null before a value is set.
        return _repairs;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        info.name = GetRepairHistoryResultPropertyName;
        info.type = RepairCollection.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setProperty(int index, Object value)
    {
        // A null value yields an empty list. Other values are cast without a check, so a value
        // that is not a List throws a ClassCastException.
        _repairs = (value == null ? new ArrayList<Repair>() : (List<Repair>)value);
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }
}
