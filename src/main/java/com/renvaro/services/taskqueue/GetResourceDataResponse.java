/*
 * Reply to GetResourceData, whose single GetResourceDataResult slot carries file bytes as a Base64
 * string. setProperty decodes that text into the byte array returned by getData. getProperty
 * re-encodes it with the same flags, so the two methods round-trip the bytes. addMapping registers
 * only the response element name for this class.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetResourceDataResponse extends WcfResponseBase {
    public final static String MappingName = "GetResourceDataResponse";
    public final static String ResultPropertyName = "GetResourceDataResult";

    private final static int _resultIndex = 0;

    private final static int _count = 1;

    private final static int _encodingFlags = Base64.DEFAULT;

    private byte[] _data;

    public GetResourceDataResponse() {
        super(MappingName);
    }

    public byte[] getData() {
        return _data;
    }

    public void setData(byte[] value) {
        _data = value;
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetResourceDataResponse.class);
    }

    @Override
    public Object getProperty(int propNumber) {

        switch (propNumber) {
            case _resultIndex: {
                // A null payload is returned as null instead of being encoded.
                return _data == null ? null : Base64.encodeToString(_data, _encodingFlags);
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings ("rawtypes") Hashtable properties, PropertyInfo info) {

        switch (index) {
            case _resultIndex: {
                info.name = ResultPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                return;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int index, Object value) {

        switch (index) {
            case _resultIndex: {
                // Expects the Base64 text as a String, and null leaves the data null. Text that is
                // not valid Base64 makes Base64.decode throw IllegalArgumentException.
                _data = value == null ? null : Base64.decode((String) value, _encodingFlags);
                return;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }
}
