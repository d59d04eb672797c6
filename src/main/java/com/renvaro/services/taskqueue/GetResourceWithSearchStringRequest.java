/*
 * Builds the argument list for the GetResourceWithSearchString SOAP operation: a file name and a
 * search string, both sent as strings. Serialization goes by index, so getPropertyCount,
 * getPropertyInfo, getProperty and setProperty share the same index constants, with fileName at 0
 * and searchString at 1. The element order in the message follows these indices. The constructor
 * passes the operation name to the base, and getSoapAction returns the matching action URI.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetResourceWithSearchStringRequest extends WcfRequestBase {
    /**
     * Two indices, 0 for the file name and 1 for the search string; adding a parameter means
     * raising this count and adding a case to every switch.
     */
    private static final int _count = 2;
    private static final int _filenameIndex = 0;
    private static final int _searchStringIndex = 1;

    private static final String _filenameParameter = "fileName";
    private static final String _searchStringParameter = "searchString";
    private static final String Action = "GetResourceWithSearchString";
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/GetResourceWithSearchString";

    private String _filename;
    private String _searchString;

    public GetResourceWithSearchStringRequest() {
        super(Action);
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public String getSearchString() {
        return _searchString;
    }

    public void setSearchString(String searchString) {
        _searchString = searchString;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
        case _filenameIndex:
            return _filename;
        case _searchStringIndex:
            return _searchString;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
        case _filenameIndex:
            info.name = _filenameParameter;
            info.type = PropertyInfo.STRING_CLASS;
            break;
        case _searchStringIndex:
            info.name = _searchStringParameter;
            info.type = PropertyInfo.STRING_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
        case _filenameIndex:
            // A null value clears the field; any other object is stored as its toString form, so a
            // non-string value still ends up as text.
            _filename = value != null ? value.toString() : null;
            break;
        case _searchStringIndex:
            _searchString = value != null ? value.toString() : null;
            break;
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

}
