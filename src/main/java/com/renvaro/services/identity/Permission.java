/*
 * Maps a permission, an action paired with a resource plus display and external names, onto the
 * four-slot indexed property model used by ksoap2 serialization. getPropertyCount,
 * getPropertyInfo, getProperty and setProperty all switch on the same index constants, so slot 0
 * is Action, 1 DisplayName, 2 ExternalName and 3 Resource whether writing or reading. Equality and
 * hashing use only action and resource, so two permissions that differ only in display text
 * compare equal and collide in hashed collections.
 */
package com.renvaro.services.identity;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class Permission extends WcfSoapObject {

    /**
     * Element name passed to the base constructor; PermissionCollection and its serializer reuse
     * it as the item name.
     */
    public static final String MappingName = "Permission";
    public static final String ActionProperty= "Action";
    public static final String DisplayNameProperty= "DisplayName";
    public static final String ExternalNameProperty= "ExternalName";
    public static final String ResourceProperty= "Resource";

    /**
     * Slot indexes shared by all three property methods; changing one without the others would
     * pair names with the wrong values, and _count must stay one past the highest index.
     */
    private static final int _actionIndex = 0;
    private static final int _displayNameIndex = 1;
    private static final int _externalNameIndex = 2;
    private static final int _resourceIndex = 3;
    private static final int _count = 4;

    private String actionField;
    private String displayNameField;
    private String externalNameField;
    private String resourceField;

    /**
     * Every instance carries the data-contract namespace and the "Permission" mapping name, the
     * same namespace each property slot declares.
     */
    public Permission() {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", MappingName);
    }

    @Override
    public boolean equals(Object o) {
        // Any Permission, including a subclass, is compared field by field; anything else, null
        // included, yields false.
        if ((o != null) && (o instanceof Permission)) {
            Permission p = (Permission)o;
            if (this == p) { return true; }
            // Only Action and Resource decide equality, each compared null-safely, so ("read",
            // "orders", "Read", "x") equals ("read", "orders", "View", "y") even though
            // DisplayName and ExternalName differ.
            return NullSafeComparison.isEqual(getAction(), p.getAction()) && NullSafeComparison.isEqual(getResource(), p.getResource());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with null counting as 0, so equal
        // permissions share a hash code; with both fields null the result is 31*0+0 = 0.
        int h = (getAction() != null) ? getAction().hashCode() : 0;
        return 31 * h + ((getResource() != null) ? getResource().hashCode() : 0);
    }

    public String getAction() { return actionField; }
    public void setAction(String action) { actionField = action; }

    public String getDisplayName() { return displayNameField; }
    public void setDisplayName(String displayName) { displayNameField = displayName; }

    public String getExternalName() { return externalNameField; }
    public void setExternalName(String externalName) { externalNameField = externalName; }

    public String getResource() { return resourceField; }
    public void setResource(String resource) { resourceField = resource; }

    @Override
    public int getPropertyCount() { return _count; }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _actionIndex:
                return this.getAction();
            case _displayNameIndex:
                return this.getDisplayName();
            case _externalNameIndex:
                return this.getExternalName();
            case _resourceIndex:
                return this.getResource();
            default:
                // Indexes outside 0 to 3 throw instead of returning null.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case _actionIndex:
                // Each slot is declared as a string in the data-contract namespace; only the
                // element name differs between the cases.
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                propertyInfo.name = ActionProperty;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _displayNameIndex:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                propertyInfo.name = DisplayNameProperty;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _externalNameIndex:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                propertyInfo.name = ExternalNameProperty;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            case _resourceIndex:
                propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                propertyInfo.name = ResourceProperty;
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _actionIndex:
                // A non-null value must already be a String or the cast throws ClassCastException;
                // null clears the field.
                setAction(value != null ? (String) value : null);
                break;
            case _displayNameIndex:
                setDisplayName(value != null ? (String) value : null);
                break;
            case _externalNameIndex:
                setExternalName(value != null ? (String) value : null);
                break;
            case _resourceIndex:
                setResource(value != null ? (String) value : null);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
