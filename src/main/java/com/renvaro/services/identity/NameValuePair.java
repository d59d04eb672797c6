/*
 * Holds a pair of strings that can be serialized, with indexed access in the form the ksoap2
 * serializer uses. getPropertyCount reports two properties, and getProperty, getPropertyInfo and
 * setProperty map index 0 to Name and index 1 to Value, each as a string in the identity
 * namespace. Any other index throws IndexOutOfBoundsException.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class NameValuePair extends WcfSoapObject
{

    public static final String MappingName = "NameValuePair";
    
        
    private String _nameField;
        
    private String _valueField;
        
    
    public NameValuePair()
    {
        // Registers under the identity namespace and the NameValuePair mapping name, the same pair
        // the collection and serializer classes give for their items.
        super(IdentityServiceClient.Namespace, MappingName);
    }
     
    
    public String getName()
    {
        return _nameField;
    }
    
    public void setName(String value)
    {
        this._nameField = value;
    }
        
    public String getValue()
    {
        return _valueField;
    }
    
    public void setValue(String value)
    {
        this._valueField = value;
    }
        
    private static final int _nameIndex = 0;
    private static final String _nameProperty = "Name";
    
    private static final int _valueIndex = 1;
    private static final String _valueProperty = "Value";
    
    /**
     * Must equal the number of cases in the three switches. Raising it without adding a case would
     * make getProperty throw for the new index.
     */
    private static final int _count = 2;
    
    public Object getProperty(int index)
    {
        switch(index)
        {
        
            case _nameIndex:
                return getName();
                
            case _valueIndex:
                return getValue();
        }
        throw new IndexOutOfBoundsException();
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
        
            case _nameIndex:
                info.namespace=IdentityServiceClient.Namespace;
                info.name=_nameProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
                
            case _valueIndex:
                info.namespace=IdentityServiceClient.Namespace;
                info.name=_valueProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
                
            default: throw new IndexOutOfBoundsException();
        }
    }
    
    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        
            case _nameIndex:
                // An incoming null is stored as an empty string, so fields filled here never hold
                // null; fields never set stay null.
                setName(value != null ? (String) value : "");
                break;
                
            case _valueIndex:
                setValue(value != null ? (String) value : "");
                break;
                
            default: throw new IndexOutOfBoundsException();
        }
    }
    
    public int getPropertyCount()
    {
        return _count;
    }

}
