/*
 * Holds the TaskInfo returned by GetTask2. addMapping registers three element-to-class pairs in
 * the tempuri.org namespace: the response wrapper, the GetTask2Result element as TaskInfo, and
 * TaskData elements as TaskData. With these mappings the envelope can build the nested objects,
 * and this class then receives the finished TaskInfo at index 0 via setProperty.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetTask2Response extends WcfResponseBase {
    private static final int _count = 1;
    private static final int _resultIndex = 0;
    public static final String MappingName = "GetTask2Response";
    public static final String ResultPropertyName = "GetTask2Result";

    private TaskInfo _taskInfo;

    public GetTask2Response() {
        super(MappingName);
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetTask2Response.class);
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskInfo.class);
        envelope.addMapping("http://tempuri.org/", "TaskData", TaskData.class);
    }

    public TaskInfo getTaskInfo() {
        return _taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        _taskInfo = taskInfo;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
        case _resultIndex:
            return _taskInfo;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
        case _resultIndex:
            // Reads the name from the overridable getResultPropertyName rather than the constant,
            // so a subclass can rename the result element and still reuse this switch.
            info.name = getResultPropertyName();
            info.type = TaskInfo.class;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
        case _resultIndex:
            // A value that is not a TaskInfo fails this cast.
            _taskInfo = (TaskInfo) value;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    protected String getResultPropertyName() {
        return ResultPropertyName;
    }
}
