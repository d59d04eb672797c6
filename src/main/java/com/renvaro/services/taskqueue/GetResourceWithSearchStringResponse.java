/*
 * Receives the integer result of GetResourceWithSearchString, following the same pattern as the
 * plain GetResource response. addMapping ties the GetResourceWithSearchStringResponse element to
 * this class. The parser stores the single GetResourceWithSearchStringResult value through
 * setProperty at index 0, and getSize returns it.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetResourceWithSearchStringResponse extends WcfResponseBase {
    private static final int _count = 1;
    private static final int _resultIndex = 0;

    public static final String MappingName = "GetResourceWithSearchStringResponse";
    public static final String ResultPropertyName = "GetResourceWithSearchStringResult";

    /**
     * Filled from the GetResourceWithSearchStringResult element; it stays 0 until the parser or
     * setSize writes it.
     */
    private int _size;

    public GetResourceWithSearchStringResponse() {
        super(MappingName);
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int size) {
        _size = size;
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetResourceWithSearchStringResponse.class);
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
        case _resultIndex:
            return _size;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
        case _resultIndex:
            info.name = ResultPropertyName;
            info.type = PropertyInfo.INTEGER_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
        case _resultIndex:
            // Unboxes the parsed value, so it must arrive as an Integer as declared by
            // getPropertyInfo; a null or any other type throws here.
            _size = (Integer) value;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

}
