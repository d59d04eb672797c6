/*
 * Builds the single-parameter GetLocalRepairs SOAP request, whose only argument is a property ID.
 * The constructor fills index 0. The three index-based accessors agree that index 0 is a string
 * named "propertyID" and throw for any other index. The action name goes to the base class, and
 * getSoapAction supplies the full action value for the call.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetLocalRepairsRequest extends WcfRequestBase
{
    protected GetLocalRepairsRequest(String propertyID)
    {
        super(Action);

        _propertyID = propertyID;
    }

    private static final String Action = "GetLocalRepairs";
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetLocalRepairs";

    /**
     * A serializer reads indexes 0 to _count-1. With a count of one, only the propertyID case in
     * each switch is used.
     */
    private static final int _count = 1;
    private static final int _propertyIDIndex = 0;

    private static final String PropertyIDParameterName = "propertyID";

    private String _propertyID;

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _propertyIDIndex:
                return _propertyID;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch (index)
        {
            case _propertyIDIndex:
                info.name = PropertyIDParameterName;
                info.type = PropertyInfo.STRING_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case _propertyIDIndex:
                // A non-null value is stored through toString, so any object becomes its text
                // form. Null is kept as null.
                _propertyID = (value == null ? null : value.toString());
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount()
    {
        return _count;
    }

    @Override
    public String getSoapAction()
    {
        return SoapAction;
    }
}
