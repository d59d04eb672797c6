/*
 * An event record that also carries a block of payload bytes, its offset and its format. Data,
 * Offset and Format are added at indices 11 to 13, after ReceivedEvent's 0 to 10. Each property
 * method handles only the three new indices and passes every other index to ReceivedEvent, so
 * together the switches cover 0 to 13. An index of 14 or more reaches the parent's throw.
 * SendTaskEventDataRequest sends instances of this class.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class TaskEventDataBlock extends ReceivedEvent {

    private static final String MappingName = "TaskEventData";
    private static final int _encodingFlags = 0;

    private byte[] _data;
    public byte[] getData() {
        return _data;
    }
    public void setData(byte[] value) {
        _data = value;
    }

    private int _offset;
    public int getOffset() {
        return _offset;
    }
    public void setOffset(int value) {
        _offset = value;
    }

    private TaskDataFormat _format;
    public TaskDataFormat getFormat() {
        return _format;
    }
    public void setFormat(TaskDataFormat value) {
        _format = value;
    }

    /**
     * Numbering starts at ReceivedEvent's count of 11 so no index collides with an inherited one.
     * For example, index 12 resolves to Offset here, while index 5 falls through to the parent's
     * IsDataCompressed.
     */
    private static final int _dataIndex = 11;
    private static final String _dataPropertyName = "Data";
    private static final int _offsetIndex = 12;
    private static final String _offsetPropertyName = "Offset";
    private static final int _formatIndex = 13;
    private static final String _formatPropertyName = "Format";
    /**
     * 11 inherited properties plus the 3 added here.
     */
    private static final int _count = 14;

    /**
     * Sets the element name through ReceivedEvent's one-argument constructor. Blocks built locally
     * start with no data, offset 0 and format Xml.
     */
    public TaskEventDataBlock(){
        super(MappingName);

        _data = null;
        _offset = 0;
        _format = TaskDataFormat.Xml;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _dataIndex:
                // Data goes out as Base64 text using the DEFAULT flags.
                return Base64.encodeToString(_data, _encodingFlags);
            case _offsetIndex:
                return _offset;
            case _formatIndex:
                // Sends the enum constant name, which valueOf in setProperty parses back.
                return _format.name();
            default:
                return super.getProperty(index);
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _dataIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _dataPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _offsetIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _offsetPropertyName;
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case _formatIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _formatPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                super.getPropertyInfo(index, properties, info);
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _dataIndex:
                // Reverses the Base64 encoding; text that is not valid Base64 throws
                // IllegalArgumentException.
                _data = Base64.decode((String) value, _encodingFlags);
                break;
            case _offsetIndex:
                _offset = (Integer) value;
                break;
            case _formatIndex:
                // Only the exact names Xml and Json parse; any other text throws
                // IllegalArgumentException.
                _format = TaskDataFormat.valueOf((String)value);
                break;
            default:
                super.setProperty(index, value);
                break;
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }
}
