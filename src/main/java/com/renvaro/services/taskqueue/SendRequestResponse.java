/*
 * Parsed reply of the SendRequest operation, whose single property is the TaskData read from the
 * SendRequestResult element. addMapping registers this class and TaskData under their element
 * names on the envelope, which lets the parser build them. setProperty then receives the built
 * TaskData at index 0.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class SendRequestResponse extends WcfResponseBase {

    public static final String MappingName = "SendRequestResponse";

    public static final String ResultPropertyName = "SendRequestResult";

    /**
     * Both mappings use the same namespace. The second one maps a result element name, not a type
     * name, to TaskData.
     */
    static void addMapping(WcfSoapEnvelope soapEnvelope){
        soapEnvelope.addMapping("http://tempuri.org/", SendRequestResponse.MappingName, SendRequestResponse.class);
        soapEnvelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskData.class);
    }

    private TaskData _taskData;

    public TaskData getTaskData() {
        return _taskData;
    }

    public void setTaskData(TaskData value) {
        _taskData = value;
    }

    private static final int _resultIndex = 0;
    private static final int _count = 1;

    public SendRequestResponse() {
        super(MappingName);
    }

    /**
     * The only readable property is index 0; any other index throws.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _resultIndex:
                return _taskData;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _resultIndex:
                info.name = ResultPropertyName;
                info.type = TaskData.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _resultIndex:
                // The cast expects the envelope to have built a TaskData through the
                // SendRequestResult mapping; a null value is stored as null.
                _taskData = (TaskData) value;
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
