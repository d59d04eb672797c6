/*
 * Builds the single-parameter ForgotPassword SOAP request. The user ID given to the constructor
 * sits at index 0: getProperty returns it, getPropertyInfo describes it as a string named
 * "userID", and setProperty can overwrite it. All three accessors throw IndexOutOfBoundsException
 * for any other index, so the count must stay at one.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ForgotPasswordRequest extends WcfRequestBase
{
    protected ForgotPasswordRequest(String userID)
    {
        super(Action);

        _userID = userID;
    }

    private static final String Action = "ForgotPassword";
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/ForgotPassword";

    /**
     * With a count of one, a serializer reading indexes 0 to _count-1 only ever touches the userID
     * slot.
     */
    private static final int _count = 1;
    private static final int _userIDIndex = 0;

    private static final String UserIDParameterName = "userID";

    private String _userID;

    @Override
    public Object getProperty(int index)
    {
        switch (index)
        {
            case _userIDIndex:
                return _userID;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch (index)
        {
            case _userIDIndex:
                info.name = UserIDParameterName;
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
            case _userIDIndex:
                // A non-null value is converted with toString. A null value is kept as null rather
                // than replaced by an empty string.
                _userID = (value == null ? null : value.toString());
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
