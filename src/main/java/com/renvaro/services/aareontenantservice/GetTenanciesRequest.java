/*
 * Builds the GetTenancies SOAP request, which carries no parameters. getPropertyCount reports
 * zero, so a serializer never asks for a property. getProperty throws for any index, and the info
 * and set methods do nothing. Only the action name and the SOAP action string identify the call.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetTenanciesRequest extends WcfRequestBase
{
    protected GetTenanciesRequest()
    {
        super(Action);
    }

    private static final String Action = "GetTenancies";
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetTenancies";

    private static final int _count = 0;

    @Override
    public Object getProperty(int index)
    {
        // No index is valid when the count is zero, so every call throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
    }

    @Override
    public void setProperty(int index, Object value)
    {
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
