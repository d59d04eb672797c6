/*
 * Configures the base WcfSoapObjectCollectionSerializer for NameValuePair collections. It supplies
 * the collection's namespace and name, the item name and namespace, and the item and collection
 * classes to instantiate. The collection namespace and name are final and are fixed at
 * construction.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class NameValuePairCollectionSerializer extends WcfSoapObjectCollectionSerializer<NameValuePair>
{
    private final String _collectionNamespace;
    private final String _collectionName;
    
    protected String getCollectionNamespace()
    {
        return this._collectionNamespace;
    }
    
    protected String getCollectionName()
    {
        return this._collectionName;
    }
    
    protected String getItemName()
    {
        return NameValuePair.MappingName;
    }
    
    protected String getItemNamespace()
    {
        return IdentityServiceClient.Namespace;
    }
    
    protected Class<NameValuePair> getItemType()
    {
        return NameValuePair.class;
    }
    
    protected Class<? extends WcfSoapObjectCollection<NameValuePair>> getCollectionType()
    {
        return NameValuePairCollection.class;
    }
    
    /**
     * Pairs a fixed collection namespace with the ArrayOfNameValuePair name. Items still use
     * IdentityServiceClient.Namespace, so the wrapper and its items sit in different namespaces.
     */
    public NameValuePairCollectionSerializer()
    {
        _collectionNamespace = "http://tempuri.org/";
        _collectionName = NameValuePairCollection.MappingName;
    }
    
    /**
     * Lets the collection be written or read under any namespace and element name; only the item
     * settings stay fixed.
     */
    public NameValuePairCollectionSerializer(String collectionNamespace, String collectionName)
    {
        _collectionNamespace = collectionNamespace;
        _collectionName = collectionName;
    }
}
