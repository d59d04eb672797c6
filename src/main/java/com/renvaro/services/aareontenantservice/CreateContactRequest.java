/*
 * Builds the two-parameter CreateContact SOAP request for ksoap2's property-based serialization.
 * The constructor stores the tenancy ID and the message. getProperty, getPropertyInfo and
 * setProperty each switch on the same fixed indexes, so the order of the parameters in the request
 * follows index order. The base class receives the short action name, and getSoapAction returns
 * the full SOAP action value.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class CreateContactRequest extends WcfRequestBase
{
    /**
     * The constructor is protected, so only code in this package or a subclass can create a
     * request. Null arguments are stored unchanged.
     */
    protected CreateContactRequest(String tenancyID, String message)
    {
        super(Action);

        _tenancyID = tenancyID;
        _message = message;
    }

    private static final String Action = "CreateContact";
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/CreateContact";

    /**
     * This count must equal the number of indexes the switches handle. A serializer reads indexes
     * 0 to _count-1, so a larger count would reach a default branch and throw.
     */
    private static final int _count = 2;
    private static final int _tenancyIDIndex = 0;
    private static final int _messageIndex = 1;

    private static final String TenancyIDParameterName = "tenancyID";
    private static final String MessageParameterName = "message";

    private String _tenancyID;
    private String _message;

    /**
     * Index 0 gives the tenancy ID and index 1 gives the message. Any other index throws.
     */
    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _tenancyIDIndex:
                return _tenancyID;

            case _messageIndex:
                return _message;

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

            case _messageIndex:
                info.name = MessageParameterName;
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
                // Any non-null value is stored as its toString text, so a number given here
                // becomes a string. Null stays null.
                _tenancyID = (value == null ? null : value.toString());
                break;

            case _messageIndex:
                _message = (value == null ? null : value.toString());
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
