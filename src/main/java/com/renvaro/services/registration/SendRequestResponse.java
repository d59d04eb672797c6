/*
 * Holds the reply to the registration SendRequest call, whose single SendRequestResult slot
 * carries the returned TaskData. addMapping must be called on an envelope before the reply is
 * read, so that both the response element and its result element, in the tempuri namespace, map to
 * these classes. After parsing, setProperty stores the decoded TaskData for getTaskData to return.
 */
package com.renvaro.services.registration;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.taskqueue.TaskData;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class SendRequestResponse extends WcfResponseBase {
    public final static String MappingName = "SendRequestResponse";
    public final static String ResultPropertyName = "SendRequestResult";
    private final static int _resultIndex = 0;

    private final static int _count = 1;

    private TaskData _taskData;

    public SendRequestResponse() {
        super(MappingName);
    }

    public TaskData getTaskData() {
        return _taskData;
    }

    public void setTaskData(TaskData taskData) {
        _taskData = taskData;
    }

    static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, SendRequestResponse.class);
        // The result element is mapped to TaskData by name, so the value that reaches setProperty
        // for slot 0 can be cast to TaskData.
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, TaskData.class);
    }

    @Override
    public Object getProperty(int propNumber) {

        switch (propNumber) {
            case _resultIndex:
                return _taskData;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings ("rawtypes") Hashtable properties, PropertyInfo info) {

        switch (index) {
            case _resultIndex:
                info.name = ResultPropertyName;
                info.type = TaskData.class;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int index, Object value) {

        switch (index) {
            case _resultIndex:
                // Plain cast: null clears the field, and a value of any other type throws
                // ClassCastException.
                _taskData = (TaskData) value;
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }
}
