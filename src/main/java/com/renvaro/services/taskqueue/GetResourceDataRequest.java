/*
 * Request for the task-queue GetResourceData operation, holding a file name and two integers. It
 * exposes three slots in order: fileName as a string, then fileOffset and numberOfBytes as
 * integers. getSoapAction gives the matching action URI for the envelope. A caller fills the three
 * values through the setters before the request is serialized.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetResourceDataRequest extends WcfRequestBase {
    private final static String Action = "GetResourceData";
    private final static String SoapAction = "http://tempuri.org/ITaskQueueService/GetResourceData";

    private final static String _filenameParameter = "fileName";
    private final static String _fileOffsetParameter = "fileOffset";
    private final static String _numberOfBytesParameter = "numberOfBytes";

    private final static int _filenameIndex = 0;
    private final static int _fileOffsetIndex = 1;
    private final static int _numberOfBytesIndex = 2;

    private final static int _count = 3;

    private String _filename;
    /**
     * Both integers start at 0 and no range check is made here, so any int, including zero or a
     * negative value, is sent as given.
     */
    private int _fileOffset;
    private int _numberOfBytes;

    public GetResourceDataRequest() {
        super(Action);
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String value) {
        _filename = value;
    }

    public int getFileOffset() {
        return _fileOffset;
    }

    public void setFileOffset(int value) {
        _fileOffset = value;
    }

    public int getNumberOfBytes() {
        return _numberOfBytes;
    }

    public void setNumberOfBytes(int value) {
        _numberOfBytes = value;
    }

    @Override
    public Object getProperty(int propNumber) {

        switch (propNumber) {
            case _filenameIndex:
                return _filename;

            case _fileOffsetIndex:
                // Autoboxes to Integer, matching the INTEGER_CLASS type declared for this slot in
                // getPropertyInfo.
                return _fileOffset;

            case _numberOfBytesIndex:
                return _numberOfBytes;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings ("rawtypes") Hashtable properties, PropertyInfo info) {

        switch (index) {
            case _filenameIndex:
                info.name = _filenameParameter;
                info.type = PropertyInfo.STRING_CLASS;
                return;

            case _fileOffsetIndex:
                info.name = _fileOffsetParameter;
                info.type = PropertyInfo.INTEGER_CLASS;
                return;

            case _numberOfBytesIndex:
                info.name = _numberOfBytesParameter;
                info.type = PropertyInfo.INTEGER_CLASS;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int propNumber, Object value) {
        switch (propNumber) {
            case _filenameIndex: {
                // Any object becomes its toString text, and null clears the name.
                _filename = value == null ? null : value.toString();
                return;
            }
            case _fileOffsetIndex: {
                // Unlike getProperty, which hands out an Integer, this expects text: "512" sets
                // 512. An Integer value throws ClassCastException, and null or non-numeric text
                // throws NumberFormatException.
                _fileOffset = Integer.parseInt((String) value);
                return;
            }
            case _numberOfBytesIndex:
                _numberOfBytes = Integer.parseInt((String) value);
                return;
        }

        throw new IndexOutOfBoundsException();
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
