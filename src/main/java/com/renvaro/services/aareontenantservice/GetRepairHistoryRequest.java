/*
 * Builds the two-parameter GetRepairHistory SOAP request from a property ID and a rent account
 * number. The constructor stores both. The three index-based accessors map index 0 to "propertyID"
 * and index 1 to "rentAccNo", both strings, and throw for any other index. Because a serializer
 * reads indexes in order, the two parameters appear in that order in the request.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetRepairHistoryRequest extends WcfRequestBase
{
    /**
     * The constructor is protected, so only code in this package or a subclass creates it. Either
     * argument may be null, and both are stored as given.
     */
    protected GetRepairHistoryRequest(String propertyID, String rentAccNo)
    {
        super(Action);

        _propertyID = propertyID;
        _rentAccNo = rentAccNo;
    }

    private static final String Action = "GetRepairHistory";
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetRepairHistory";

    /**
     * This count must equal the number of handled indexes. A serializer asks for indexes 0 and 1,
     * so raising the count without adding a case leads to an IndexOutOfBoundsException.
     */
    private static final int _count = 2;
    private static final int _propertyIDIndex = 0;
    private static final int _rentAccNoIndex = 1;

    private static final String PropertyIDParameterName = "propertyID";
    private static final String RentAccNoParameterName = "rentAccNo";

    private String _propertyID;
    private String _rentAccNo;

    /**
     * Index 0 gives the property ID and index 1 gives the rent account number. Any other index
     * throws.
     */
    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _propertyIDIndex:
                return _propertyID;

            case _rentAccNoIndex:
                return _rentAccNo;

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

            case _rentAccNoIndex:
                info.name = RentAccNoParameterName;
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
                // A non-null value is stored through toString. Null is kept as null.
                _propertyID = (value == null ? null : value.toString());
                break;

            case _rentAccNoIndex:
                // This follows the same rule as the property ID: the value is converted to text
                // with toString, and null is kept.
                _rentAccNo = (value == null ? null : value.toString());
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
