/*
 * Holds one task-queue event and exposes it as SOAP properties addressed by index, which the
 * ksoap2 serializer walks from 0 up to getPropertyCount() - 1. The four overridden methods must
 * stay in step. getPropertyInfo names and types an index, getProperty returns the value to write
 * for it, and setProperty stores the parsed value when a reply is read. The UUIDs and the
 * timestamp travel as strings and are converted in both directions, so the fields hold typed
 * values while the wire holds text. TaskEventDataBlock extends this index range with its own
 * indices 11 to 13.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class ReceivedEvent extends WcfSoapObject {

    private UUID _eventId;
    public UUID getEventId() {
        return _eventId;
    }
    public void setEventId(UUID value) {
        _eventId = value;
    }

    private String _messageName;
    public String getMessageName() {
        return _messageName;
    }
    public void setMessageName(String value) {
        _messageName = value;
    }

    /**
     * Null is allowed here: a null timestamp is written as a null property value, and a null wire
     * value leaves it null.
     */
    private DateTime _sentAt;
    public DateTime getSentAt() {
        return _sentAt;
    }
    public void setSentAt(DateTime value) {
        _sentAt = value;
    }

    private UUID _taskId;
    public UUID getTaskId() {
        return _taskId;
    }
    public void setTaskId(UUID value) {
        _taskId = value;
    }

    private UUID _clientTaskId;
    public UUID getClientTaskId() {
        return _clientTaskId;
    }
    public void setClientTaskId(UUID value) {
        _clientTaskId = value;
    }

    private boolean _isCompletionEvent;
    public boolean getIsCompletionEvent() {
        return _isCompletionEvent;
    }
    public void setIsCompletionEvent(boolean value) {
        _isCompletionEvent = value;
    }

    private boolean _isTaskScheduled;
    public boolean getIsTaskScheduled() {
        return _isTaskScheduled;
    }
    public void setIsTaskScheduled(boolean value) {
        _isTaskScheduled = value;
    }

    private boolean _isDataCompressed;
    public boolean getIsDataCompressed() {
        return _isDataCompressed;
    }
    public void setIsDataCompressed(boolean value) {
        _isDataCompressed = value;
    }

    private boolean _hasBeenSent;
    public boolean getHasBeenSent() {
        return _hasBeenSent;
    }
    public void setHasBeenSent(boolean value) {
        _hasBeenSent = value;
    }

    private int _dataTransportSize;
    public int getDataTransportSize() {
        return _dataTransportSize;
    }
    public void setDataTransportSize(int value) {
        _dataTransportSize = value;
    }

    private String _userName;
    public String getUserName() {
        return _userName;
    }
    public void setUserName(String value) {
        _userName = value;
    }

    /**
     * The indices follow the alphabetical order of the element names, from ClientTaskId at 0 to
     * UserName at 10, and ksoap2 writes the elements in index order. The numbers must be distinct,
     * contiguous from 0 and below _count, because every switch below dispatches on them.
     */
    private static final int _clientTaskIdIndex = 0;
    private static final String _clientTaskIdPropertyName = "ClientTaskId";
    private static final int _dataTransportSizeIndex = 1;
    private static final String _dataTransportSizePropertyName = "DataTransportSize";
    private static final int _eventIdIndex = 2;
    private static final String _eventIdPropertyName = "EventId";
    private static final int _hasBeenSentIndex = 3;
    private static final String _hasBeenSentPropertyName = "HasBeenSent";
    private static final int _isCompletionEventIndex = 4;
    private static final String _isCompletionEventPropertyName = "IsCompletionEvent";
    private static final int _isDataCompressedIndex = 5;
    private static final String _isDataCompressedPropertyName = "IsDataCompressed";
    private static final int _isTaskScheduledIndex = 6;
    private static final String _isTaskScheduledPropertyName = "IsTaskScheduled";
    private static final int _messageNameIndex = 7;
    private static final String _messageNamePropertyName = "MessageName";
    private static final int _sentAtIndex = 8;
    private static final String _sentAtPropertyName = "SentAt";
    private static final int _taskIdIndex = 9;
    private static final String _taskIdPropertyName = "TaskId";
    private static final int _userNameIndex = 10;
    private static final String _userNamePropertyName = "UserName";
    /**
     * 11 covers indices 0 through 10, and TaskEventDataBlock starts its own indices at this value
     * so that none overlap.
     */
    private static final int _count = 11;

    /**
     * The name becomes this object's element name; the one-argument form below leaves the
     * namespace to WcfSoapObject.
     */
    public ReceivedEvent(String name, String nameSpace) {
        super(name, nameSpace);
    }

    public ReceivedEvent(String name) {
        super(name);
    }

    /**
     * Returns the wire value for an index. The UUIDs go through UUIDUtility.convertToString,
     * SentAt through DateTime.toString (ISO 8601 text), and the booleans and the int are returned
     * boxed as they are. For example, index 4 returns _isCompletionEvent. Any index outside 0 to
     * 10 matches no case and reaches the throw after the switch.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _clientTaskIdIndex:
                return UUIDUtility.convertToString(_clientTaskId);
            case _dataTransportSizeIndex:
                return _dataTransportSize;
            case _eventIdIndex:
                return UUIDUtility.convertToString(_eventId);
            case _hasBeenSentIndex:
                return _hasBeenSent;
            case _isCompletionEventIndex:
                return _isCompletionEvent;
            case _isDataCompressedIndex:
                return _isDataCompressed;
            case _isTaskScheduledIndex:
                return _isTaskScheduled;
            case _messageNameIndex:
                return _messageName;
            case _sentAtIndex:
                // A null timestamp is passed on as null instead of calling toString on it.
                return _sentAt == null ? null : _sentAt.toString();
            case _taskIdIndex:
                return UUIDUtility.convertToString(_taskId);
            case _userNameIndex:
                return _userName;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Every element is qualified with TaskQueueServiceClient.TaskQueueNamespace. The UUIDs and
     * SentAt are declared STRING_CLASS because getProperty hands them over as text.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _clientTaskIdIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _clientTaskIdPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _dataTransportSizeIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _dataTransportSizePropertyName;
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case _eventIdIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _eventIdPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _hasBeenSentIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _hasBeenSentPropertyName;
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case _isCompletionEventIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _isCompletionEventPropertyName;
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case _isDataCompressedIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _isDataCompressedPropertyName;
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case _isTaskScheduledIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _isTaskScheduledPropertyName;
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case _messageNameIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _messageNamePropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _sentAtIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _sentAtPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _taskIdIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _taskIdPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _userNameIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _userNamePropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Reverses getProperty, turning parsed values back into typed fields. The casts expect the
     * declared types: String for the text elements, and Integer or Boolean for the INTEGER_CLASS
     * and BOOLEAN_CLASS ones. A value of any other runtime type causes a ClassCastException.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _clientTaskIdIndex:
                // A missing id becomes UUIDUtility.Empty rather than null. Malformed text makes
                // UUID.fromString throw IllegalArgumentException, and the same holds for the other
                // two UUID properties.
                _clientTaskId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
                break;
            case _dataTransportSizeIndex:
                _dataTransportSize = (Integer)value;
                break;
            case _eventIdIndex:
                _eventId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
                break;
            case _hasBeenSentIndex:
                _hasBeenSent = (Boolean)value;
                break;
            case _isCompletionEventIndex:
                _isCompletionEvent = (Boolean)value;
                break;
            case _isDataCompressedIndex:
                _isDataCompressed = (Boolean)value;
                break;
            case _isTaskScheduledIndex:
                _isTaskScheduled = (Boolean)value;
                break;
            case _messageNameIndex:
                _messageName = (String)value;
                break;
            case _sentAtIndex:
                // DateTime.parse reads the ISO 8601 text that getProperty writes, so a timestamp
                // round-trips with its offset; null stays null.
                _sentAt = value == null ? null : DateTime.parse((String)value);
                break;
            case _taskIdIndex:
                _taskId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
                break;
            case _userNameIndex:
                _userName = (String)value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Tells the serializer to visit indices 0 to 10.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }
}
