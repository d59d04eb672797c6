/*
 * One SOAP attachment, made of a byte array plus an integer index. The content travels as a Base64
 * string, encoded in getProperty and decoded in setProperty with the same flags, so a round trip
 * returns the original bytes. The index travels as an integer. The serializer reads the two slots,
 * Content at 0 and Index at 1, by number.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AttachmentInfo extends WcfSoapObject {
    public final static String MappingName = "AttachmentInfo";

    private final static String _contentPropertyName = "Content";
    private final static String _indexPropertyName = "Index";

    private final static int _contentIndex = 0;
    private final static int _indexIndex = 1;

    private final static int _count = 2;

    /**
     * Encode and decode share this one flag value, so whatever line breaks and padding encoding
     * adds are accepted again by decoding.
     */
    private final static int _encodingFlags = Base64.DEFAULT;

    private byte[] _content = null;
    /**
     * Index is 0 until it is set or filled from a response.
     */
    private int _index = 0;

    public AttachmentInfo() {
        super(MappingName);
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int value) {
        _index = value;
    }

    public byte[] getContent() {
        return _content;
    }

    public void setContent(byte[] value) {
        _content = value;
    }

    @Override
    public Object getProperty(int propNumber) {

        switch (propNumber) {
            case _contentIndex:
                return Base64.encodeToString(_content, _encodingFlags);

            case _indexIndex:
                return _index;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int propNumber, @SuppressWarnings ("rawtypes") Hashtable properties, PropertyInfo info) {

        switch (propNumber) {
            case _contentIndex:
                info.name = _contentPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                return;

            case _indexIndex:
                info.name = _indexPropertyName;
                info.type = PropertyInfo.INTEGER_CLASS;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int propNumber, Object value) {

        switch (propNumber) {
            case _contentIndex:
                // Casts to String first, so the serializer must hand over text; the decoded bytes
                // replace any previous content.
                _content = Base64.decode((String) value, _encodingFlags);
                return;

            case _indexIndex:
                // Unboxes an Integer, so a null value throws NullPointerException and a String,
                // even one holding digits, throws ClassCastException.
                _index = (Integer) value;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }
}
