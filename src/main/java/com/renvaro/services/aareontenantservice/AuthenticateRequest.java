/*
 * Request payload for the authenticate operation: two string parameters, userID at index 0 and
 * password at index 1, exposed to the ksoap2 serializer by index. The base class gets the
 * operation name "Authenticate", and getSoapAction gives the full action that the client sends
 * with the envelope.
 */
package com.renvaro.services.aareontenantservice;

public class AuthenticateRequest extends com.renvaro.services.WcfRequestBase {

    /**
     * Protected, so it can be built only from this package or from subclasses, as the client does.
     */
    protected AuthenticateRequest(String userID, String password) {
        super(Action);
        _userID = userID;
        _password = password;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex)
        {
            case  _userIDIndex: return _userID;
            case  _passwordIndex: return _password;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable metadataMap, org.ksoap2.repackage.serialization.PropertyInfo info) {
        switch (propertyIndex)
        {
            // The parameter names are lowercase "userID" and "password". Unlike the data-type
            // properties, they must match the service operation's parameter names exactly.
            case  _userIDIndex:
                info.name = UserIDParameterName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _passwordIndex:
                info.name = PasswordParameterName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int propertyIndex, Object val) {
        switch (propertyIndex)
        {
            // Unlike the data classes, which cast, this uses toString, so any non-null value is
            // accepted and turned into text, and null stays null.
            case  _userIDIndex: _userID = val != null ? val.toString() : null; break;
            case  _passwordIndex: _password = val != null ? val.toString() : null; break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    private String _userID;

    // Property indexes.
    private static final int _userIDIndex = 0;

    // Property names from server.
    private static final String UserIDParameterName = "userID";

    private String _password;

    // Property indexes.
    private static final int _passwordIndex = 1;

    // Property names from server.
    private static final String PasswordParameterName = "password";

    // Property count.
    private static final int _count = 2;

    /**
     * The bare operation name, given to the base class in the constructor. This is separate from
     * the full SOAP action below.
     */
    private static final String Action = "Authenticate";

    /**
     * Returned by getSoapAction. The client passes it along with the envelope, so it must name the
     * same operation as Action.
     */
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/Authenticate";

}
