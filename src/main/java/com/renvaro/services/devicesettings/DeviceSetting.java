/*
 * Holds one name/value pair of strings and exposes it to ksoap2 serialization through the indexed
 * property methods. Index 0 is Name and index 1 is Value, and both are typed as strings in the
 * same namespace that is passed to the superclass. getPropertyCount reports 2, so a serializer
 * walks indices 0 and 1, reading through getProperty and getPropertyInfo. A deserializer writes
 * through setProperty, which stores null as an empty string.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class DeviceSetting extends WcfSoapObject {
    public static final String MappingName = "DeviceSetting";
    private static final String _nameProperty = "Name";
    private static final String _valueProperty = "Value";
    /**
     * Must match the number of cases handled in the three switch methods; raising it without
     * adding a case makes index 2 throw IndexOutOfBoundsException.
     */
    private static final int _count = 2;
    private static final int _nameIndex = 0;
    private static final int _valueIndex = 1;
    private String _nameField;
    private String _valueField;

    public DeviceSetting() {
        // This namespace literal is repeated for each property in getPropertyInfo and as the item
        // namespace in both collection classes, so those copies must change together.
        super("http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings", "DeviceSetting");
    }

    public String getName() {
        return this._nameField;
    }

    public void setName(String name) {
        this._nameField = name;
    }

    public String getValue() {
        return this._valueField;
    }

    public void setValue(String value) {
        this._valueField = value;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _nameIndex:
                return getName();
            case _valueIndex:
                return getValue();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _nameIndex: {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
                info.name = _nameProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }
            case _valueIndex: {
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
                info.name = _valueProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _nameIndex: {
                // A null incoming value is stored as an empty string, so getName does not return
                // null after deserialization; a value that is not a String fails the cast with
                // ClassCastException.
                String s = "";
                if (value != null) {
                    s = ((String) value);
                }
                setName(s);
                return;
            }
            case _valueIndex: {
                String s = "";
                if (value != null) {
                    s = ((String) value);
                }
                setValue(s);
                return;
            }
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return DeviceSetting._count;
    }
}
