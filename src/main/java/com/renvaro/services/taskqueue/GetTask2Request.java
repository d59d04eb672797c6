/*
 * Requests one task by id and data format through the GetTask2 operation. Both values are kept as
 * typed objects but travel as strings. getProperty turns the UUID into text with UUIDUtility and
 * the format enum into its constant name, and setProperty reverses both conversions. The SOAP
 * action is built at call time by appending the mapping name to the service's action prefix.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetTask2Request extends WcfRequestBase {
    private static final int _count = 2;
    private static final int _taskIdIndex = 0;
    private static final int _formatIndex = 1;

    private static final String _taskIdPropertyName = "taskId";
    private static final String _formatPropertyName = "format";

    private static final String MappingName = "GetTask2";
    /**
     * Holds only the prefix; getSoapAction appends MappingName, so the full action ends in
     * GetTask2.
     */
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/";

    private UUID _taskId;
    private TaskDataFormat _format;

    public GetTask2Request() {
        super(MappingName);
    }

    public UUID getTaskId() {
        return _taskId;
    }

    public void setTaskId(UUID taskId) {
        _taskId = taskId;
    }

    public TaskDataFormat getFormat() {
        return _format;
    }

    public void setFormat(TaskDataFormat format) {
        _format = format;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
        case _taskIdIndex:
            return UUIDUtility.convertToString(_taskId);
        case _formatIndex:
            // Sends the Java constant name, for example Json for TaskDataFormat.Json.
            return _format.name();
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
        case _taskIdIndex:
            info.name = _taskIdPropertyName;
            info.type = PropertyInfo.STRING_CLASS;
            break;
        case _formatIndex:
            info.name = _formatPropertyName;
            info.type = PropertyInfo.STRING_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
        case _taskIdIndex:
            // A null id becomes UUIDUtility.Empty rather than null; any other value must be a
            // String that parses as a UUID, or the cast or fromString throws.
            _taskId = value == null ? UUIDUtility.Empty : UUID.fromString((String) value);
            break;
        case _formatIndex:
            // A null format falls back to Json; otherwise valueOf needs an exact constant name, so
            // the lower-case string json would throw.
            _format = value == null ? TaskDataFormat.Json : TaskDataFormat.valueOf((String) value);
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
        return SoapAction + MappingName;
    }

}
