/*
 * Holds the GetUserResult returned by the identity service: a user name, a display name and an
 * array of NameValuePair entries, exposed through three indexed slots for ksoap2. The three
 * property methods switch on the same index constants, so each element name stays paired with its
 * value. addMapping registers the class under the data-contract namespace and "GetUserResult" so
 * the envelope can build a User when that element appears.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class User extends WcfResponseBase {

    private static final String MappingName = "GetUserResult";
    private static final String UserNameProperty = "UserName";
    private static final String DisplayNameProperty = "DisplayName";
    private static final String PropertiesProperty = "Properties";

    /**
     * DisplayName takes index 0 and UserName index 1, so ksoap2, which walks indexes in order,
     * writes DisplayName first; renumbering changes that order for every method at once.
     */
    private static final int _userNameIndex = 1;
    private static final int _displayNameIndex = 0;
    private static final int _propertiesIndex = 2;
    private static final int _count = 3;

    private String _userName;
    private String _displayName;
    private NameValuePair[] _properties;

    public User() {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", MappingName);
    }

    public String getUserName() { return _userName; }
    public void setUserName(String value) { _userName = value; }

    public String getDisplayName() { return _displayName; }
    public void setDisplayName(String value) { _displayName = value; }

    public NameValuePair[] getProperties() { return _properties; }
    public void setProperties(NameValuePair[] value) { _properties = value; }

    @Override
    public int getPropertyCount() { return _count; }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _userNameIndex:
                return _userName;
            case _displayNameIndex:
                return _displayName;
            case _propertiesIndex:
                return _properties;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case _userNameIndex:
                propertyInfo.name = UserNameProperty;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _displayNameIndex:
                propertyInfo.name = DisplayNameProperty;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _propertiesIndex:
                propertyInfo.name = PropertiesProperty;
                // Declared with the generic object type, unlike the two string slots.
                propertyInfo.type = PropertyInfo.OBJECT_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _userNameIndex:
                // Non-null values are stored via toString; null clears the name.
                _userName = value != null ? value.toString() : null;
                break;
            case _displayNameIndex:
                _displayName = value != null ? value.toString() : null;
                break;
            case _propertiesIndex:
                // The value is cast directly, so anything other than a NameValuePair array or null
                // throws ClassCastException.
                _properties = (NameValuePair[])value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", MappingName, User.class);
    }

}
