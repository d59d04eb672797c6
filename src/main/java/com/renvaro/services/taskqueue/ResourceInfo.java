/*
 * Carries one indexed block of binary content as a SOAP object named ResourceInfo. The bytes are
 * sent as Base64 text and the position as an integer, in the element order Content then Index.
 * setProperty reverses the Base64 step when a reply is parsed.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ResourceInfo extends WcfSoapObject {

    public static final String MappingName = "ResourceInfo";

    private byte[] _content = null;
    public byte[] getContent() {
        return _content;
    }
    public void setContent(byte[] value) {
        _content = value;
    }

    private int _index = 0;
    public int getIndex() {
        return _index;
    }
    public void setIndex(int value) {
        _index = value;
    }

    private static final int _contentIndex = 0;
    private static final String _contentPropertyName = "Content";
    private static final int _indexIndex = 1;
    private static final String _indexPropertyName = "Index";
    private static final int _count = 2;

    /**
     * 0 is Base64.DEFAULT, and it is used for both encoding and decoding so the two directions
     * agree.
     */
    private static final int _encodingFlags = 0;

    public ResourceInfo() {
        super(MappingName);
    }

    /**
     * Index 0 returns the Base64 text of the bytes, index 1 returns the boxed int, and any other
     * index reaches the throw.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _contentIndex:
                return Base64.encodeToString(_content, _encodingFlags);
            case _indexIndex:
                return _index;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Unlike ReceivedEvent, no namespace is set on either element here.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _contentIndex:
                info.name = _contentPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _indexIndex:
                info.name = _indexPropertyName;
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _contentIndex:
                // Decoding the wire text gives back the original bytes. Text that is not valid
                // Base64 makes Base64.decode throw IllegalArgumentException.
                _content = Base64.decode((String) value, _encodingFlags);
                break;
            case _indexIndex:
                _index = (Integer)value;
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
