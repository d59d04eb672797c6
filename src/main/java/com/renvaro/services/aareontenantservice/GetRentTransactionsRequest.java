/*
 * Builds the single-parameter GetRentTransactions SOAP request, keyed by a tenancy ID. The
 * constructor fills index 0. getProperty, getPropertyInfo and setProperty all treat index 0 as a
 * string named "tenancyID" and throw for any other index. getSoapAction returns the full action
 * value, and the short action name is passed to the base class.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetRentTransactionsRequest extends WcfRequestBase
{
    protected GetRentTransactionsRequest(String tenancyID)
    {
        super(Action);

        _tenancyID = tenancyID;
    }

    private static final String Action = "GetRentTransactions";
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetRentTransactions";

    /**
     * This count must match the single case in each switch. A larger count would make a serializer
     * hit the default branch and throw.
     */
    private static final int _count = 1;
    private static final int _tenancyIDIndex = 0;

    private static final String TenancyIDParameterName = "tenancyID";

    private String _tenancyID;

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _tenancyIDIndex:
                return _tenancyID;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch (index)
        {
            case _tenancyIDIndex:
                info.name = TenancyIDParameterName;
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
            case _tenancyIDIndex:
                // A non-null value is stored as its toString text. Null stays null, so a request
                // can go out with no tenancy ID.
                _tenancyID = (value == null ? null : value.toString());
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
