/*
 * Holds one address as eight nullable strings and exposes them to the ksoap2 serializer through
 * numbered properties. Index 0 to 7 maps to Line1 to Line5, Postcode, TelephoneNo and Type.
 * getProperty, getPropertyInfo and setProperty must stay in step on that mapping, and
 * getPropertyCount gives the serializer the upper bound. Any index outside 0 to 7 throws
 * IndexOutOfBoundsException.
 */
package com.renvaro.services.aareontenantservice;

public class Address extends com.renvaro.services.WcfSoapObject {

    /**
     * The mapping name "Address" goes to the base class. It matches the item name that
     * AddressCollection and its serializer use for each element.
     */
    public Address () {
        super(MappingName);
    }

    public String getLine1() {
        return _line1;
    }

    public void setLine1(String line1) {
        this._line1 = line1;
    }

    public String getLine2() {
        return _line2;
    }

    public void setLine2(String line2) {
        this._line2 = line2;
    }

    public String getLine3() {
        return _line3;
    }

    public void setLine3(String line3) {
        this._line3 = line3;
    }

    public String getLine4() {
        return _line4;
    }

    public void setLine4(String line4) {
        this._line4 = line4;
    }

    public String getLine5() {
        return _line5;
    }

    public void setLine5(String line5) {
        this._line5 = line5;
    }

    public String getPostcode() {
        return _postcode;
    }

    public void setPostcode(String postcode) {
        this._postcode = postcode;
    }

    public String getTelephoneNo() {
        return _telephoneNo;
    }

    public void setTelephoneNo(String telephoneNo) {
        this._telephoneNo = telephoneNo;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }


    /**
     * The serializer calls this for each index from 0 up to getPropertyCount minus 1. For example,
     * index 5 returns the postcode.
     */
    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex)
        {
            case  _line1Index: return _line1;
            case  _line2Index: return _line2;
            case  _line3Index: return _line3;
            case  _line4Index: return _line4;
            case  _line5Index: return _line5;
            case  _postcodeIndex: return _postcode;
            case  _telephoneNoIndex: return _telephoneNo;
            case  _typeIndex: return _type;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Sets the element name the server expects and marks every property as a string. The metadata
     * map is ignored, and only name and type are written into info.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable metadataMap, org.ksoap2.repackage.serialization.PropertyInfo info) {
        switch (propertyIndex)
        {
            case  _line1Index:
                info.name = _line1PropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _line2Index:
                info.name = _line2PropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _line3Index:
                info.name = _line3PropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _line4Index:
                info.name = _line4PropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _line5Index:
                info.name = _line5PropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _postcodeIndex:
                info.name = _postcodePropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _telephoneNoIndex:
                info.name = _telephoneNoPropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _typeIndex:
                info.name = _typePropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Casts the value straight to String. A null value clears the field, and a non-String value
     * throws ClassCastException instead of being converted.
     */
    @Override
    public void setProperty(int propertyIndex, Object val) {
        switch (propertyIndex)
        {
            case  _line1Index:
                _line1 = (String)val;
                break;
            case  _line2Index:
                _line2 = (String)val;
                break;
            case  _line3Index:
                _line3 = (String)val;
                break;
            case  _line4Index:
                _line4 = (String)val;
                break;
            case  _line5Index:
                _line5 = (String)val;
                break;
            case  _postcodeIndex:
                _postcode = (String)val;
                break;
            case  _telephoneNoIndex:
                _telephoneNo = (String)val;
                break;
            case  _typeIndex:
                _type = (String)val;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns 8. This must equal the number of index constants, because any index below it that
     * has no case throws.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }

    /**
     * Each field is grouped with its fixed index and its server element name. The indices run from
     * 0 with no gaps, in declaration order.
     */
    private String _line1;

    // Property indexes.
    private static final int _line1Index = 0;

    // Property names from server.
    private static final String _line1PropertyName = "Line1";

    private String _line2;

    // Property indexes.
    private static final int _line2Index = 1;

    // Property names from server.
    private static final String _line2PropertyName = "Line2";

    private String _line3;

    // Property indexes.
    private static final int _line3Index = 2;

    // Property names from server.
    private static final String _line3PropertyName = "Line3";

    private String _line4;

    // Property indexes.
    private static final int _line4Index = 3;

    // Property names from server.
    private static final String _line4PropertyName = "Line4";

    private String _line5;

    // Property indexes.
    private static final int _line5Index = 4;

    // Property names from server.
    private static final String _line5PropertyName = "Line5";

    private String _postcode;

    // Property indexes.
    private static final int _postcodeIndex = 5;

    // Property names from server.
    private static final String _postcodePropertyName = "Postcode";

    private String _telephoneNo;

    // Property indexes.
    private static final int _telephoneNoIndex = 6;

    // Property names from server.
    private static final String _telephoneNoPropertyName = "TelephoneNo";

    private String _type;

    // Property indexes.
    private static final int _typeIndex = 7;

    // Property names from server.
    private static final String _typePropertyName = "Type";

    // Property count.
    private static final int _count = 8;

    /**
     * Public, so the collection and other code can register or look up this type under the same
     * name.
     */
    public static final String MappingName = "Address";
}
