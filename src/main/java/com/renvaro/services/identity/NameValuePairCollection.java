/*
 * Typed collection of NameValuePair items that serializes under the ArrayOfNameValuePair name. Its
 * three protected getters tell the base WcfSoapObjectCollection which class to create for each
 * item and which name and identity namespace the items carry.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class NameValuePairCollection extends WcfSoapObjectCollection<NameValuePair>
{
    public static final String MappingName = "ArrayOfNameValuePair";
    
    protected Class<? extends WcfSoapObject> getItemType()
    {
        return NameValuePair.class;
    }
    
    protected String getItemName()
    {
        return NameValuePair.MappingName;
    }
    
    protected String getItemNamespace()
    {
        return IdentityServiceClient.Namespace;
    }
    
    public NameValuePairCollection()
    {
        super(MappingName);
    }
    
    public NameValuePairCollection(String collectionNamespace, String collectionName)
    {
        super(collectionNamespace,collectionName);
    }
}
