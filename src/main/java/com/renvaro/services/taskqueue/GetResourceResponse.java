/*
 * Holds the integer result of GetResource as read back from a SOAP response. addMapping registers
 * this class under the GetResourceResponse element in the tempuri.org namespace so the envelope
 * can create it. The parser then fills the single property through setProperty at index 0, using
 * the GetResourceResult name and integer type from getPropertyInfo, and getSize exposes the value.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetResourceResponse extends WcfResponseBase {
    private static final int _count = 1;
    private static final int _resultIndex = 0;

    public static final String MappingName = "GetResourceResponse";
    public static final String ResultPropertyName = "GetResourceResult";

    private int _size;

    public GetResourceResponse() {
        super(MappingName);
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int size) {
        _size = size;
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetResourceResponse.class);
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
            // The parser must hand over an Integer, matching the INTEGER_CLASS type declared for
            // this index; a value of any other type fails the cast.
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
