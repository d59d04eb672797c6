/*
 * Holds one complaint as five nullable strings and exposes them to the ksoap2 serializer by index.
 * The indices follow the server names in alphabetical order: Details 0, Location 1, Reference 2,
 * Status 3, Type 4. This is not the order the getters are declared in. getProperty,
 * getPropertyInfo and setProperty must agree on this mapping, and any index outside 0 to 4 throws
 * IndexOutOfBoundsException.
 */
package com.renvaro.services.aareontenantservice;

public class Complaint extends com.renvaro.services.WcfSoapObject {

    /**
     * Passes "Complaint", which is also the item name ComplaintCollection uses.
     */
    public Complaint () {
        super(MappingName);
    }

    public String getReference() {
        return _reference;
    }

    public void setReference(String reference) {
        this._reference = reference;
    }

    public String getDetails() {
        return _details;
    }

    public void setDetails(String details) {
        this._details = details;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        this._location = location;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        this._status = status;
    }


    /**
     * Works by index, not by getter order. For example, index 2 returns the reference even though
     * getReference is declared first.
     */
    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex)
        {
            case  _detailsIndex: return _details;
            case  _locationIndex: return _location;
            case  _referenceIndex: return _reference;
            case  _statusIndex: return _status;
            case  _typeIndex: return _type;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * All five properties are sent as strings under their server element names. The metadata map
     * is not used.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") java.util.Hashtable metadataMap, org.ksoap2.repackage.serialization.PropertyInfo info) {
        switch (propertyIndex)
        {
            case  _detailsIndex:
                info.name = _detailsPropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _locationIndex:
                info.name = _locationPropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _referenceIndex:
                info.name = _referencePropertyName;
                info.type = org.ksoap2.repackage.serialization.PropertyInfo.STRING_CLASS;
                break;
            case  _statusIndex:
                info.name = _statusPropertyName;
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
     * Casts to String, so null clears a field and a non-String value throws ClassCastException.
     */
    @Override
    public void setProperty(int propertyIndex, Object val) {
        switch (propertyIndex)
        {
            case  _detailsIndex:
                _details = (String)val;
                break;
            case  _locationIndex:
                _location = (String)val;
                break;
            case  _referenceIndex:
                _reference = (String)val;
                break;
            case  _statusIndex:
                _status = (String)val;
                break;
            case  _typeIndex:
                _type = (String)val;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns 5, which must match the five index constants 0 to 4.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }

    /**
     * Details is declared first because it has index 0. Keeping declaration order in step with the
     * indices makes gaps or duplicates easy to spot.
     */
    private String _details;

    // Property indexes.
    private static final int _detailsIndex = 0;

    // Property names from server.
    private static final String _detailsPropertyName = "Details";

    private String _location;

    // Property indexes.
    private static final int _locationIndex = 1;

    // Property names from server.
    private static final String _locationPropertyName = "Location";

    private String _reference;

    // Property indexes.
    private static final int _referenceIndex = 2;

    // Property names from server.
    private static final String _referencePropertyName = "Reference";

    private String _status;

    // Property indexes.
    private static final int _statusIndex = 3;

    // Property names from server.
    private static final String _statusPropertyName = "Status";

    private String _type;

    // Property indexes.
    private static final int _typeIndex = 4;

    // Property names from server.
    private static final String _typePropertyName = "Type";

    // Property count.
    private static final int _count = 5;

    /**
     * Public name under which this type is mapped, shared with ComplaintCollection's item name.
     */
    public static final String MappingName = "Complaint";
}
