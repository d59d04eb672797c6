/*
 * Request payload for the password-change operation, with a single string parameter, newPassword,
 * at index 0. Index 0 is the only valid one, and any other index throws. Like AuthenticateRequest,
 * it gives the base class the bare operation name and returns the full SOAP action for the client
 * to send.
 */
package com.renvaro.services.aareontenantservice;

public class ChangePasswordRequest extends com.renvaro.services.WcfRequestBase {

    /**
     * Only the new password is held. The request itself has no field for the current password or
     * the user.
     */
    protected ChangePasswordRequest(String newPassword) {
        super(Action);
        _newPassword = newPassword;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex)
        {
            case  _newPasswordIndex: return _newPassword;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable metadataMap, org.ksoap2.repackage.serialization.PropertyInfo info) {
        switch (propertyIndex)
        {
            case  _newPasswordIndex:
                info.name = NewPasswordParameterName;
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
            // A non-null value is converted with toString, not cast, so setting a non-String value
            // does not throw.
            case  _newPasswordIndex: _newPassword = val != null ? val.toString() : null; break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns 1, so the serializer asks only for index 0.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    private String _newPassword;

    // Property indexes.
    private static final int _newPasswordIndex = 0;

    // Property names from server.
    private static final String NewPasswordParameterName = "newPassword";

    // Property count.
    private static final int _count = 1;

    private static final String Action = "ChangePassword";

    /**
     * Must correspond to Action, "ChangePassword". The client sends this string while the base
     * class received the bare name.
     */
    private static final String SoapAction = "http://tempuri.org/IAareonTenantService/ChangePassword";

}
