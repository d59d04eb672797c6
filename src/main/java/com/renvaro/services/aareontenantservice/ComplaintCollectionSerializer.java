/*
 * Supplies the naming and type hooks that the shared collection serializer base uses to map a list
 * of Complaint items in SOAP XML. The collection element's namespace and name are set per
 * instance, while the item class, item element name and item namespace are fixed.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class ComplaintCollectionSerializer extends WcfSoapObjectCollectionSerializer<Complaint>
{
    private final String _collectionNamespace;
    private final String _collectionName;

    /**
     * The default constructor uses the service namespace and the "ArrayOfComplaint" element name.
     * The two-argument constructor lets a caller map the same collection under a different
     * element, such as an operation's result element.
     */
    public ComplaintCollectionSerializer()
    {
        _collectionNamespace = "http://tempuri.org/";
        _collectionName = "ArrayOfComplaint";
    }

    public ComplaintCollectionSerializer(String collectionNamespace, String collectionName)
    {
        _collectionNamespace = collectionNamespace;
        _collectionName = collectionName;
    }

    @Override
    protected String getCollectionNamespace()
    {
        return _collectionNamespace;
    }

    @Override
    protected String getCollectionName()
    {
        return _collectionName;
    }

    @Override
    protected Class<? extends WcfSoapObjectCollection<Complaint>> getCollectionType()
    {
        return ComplaintCollection.class;
    }

    @Override
    protected Class<Complaint> getItemType()
    {
        return Complaint.class;
    }

    @Override
    protected String getItemName()
    {
        return "Complaint";
    }

    @Override
    protected String getItemNamespace()
    {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
    }
}
