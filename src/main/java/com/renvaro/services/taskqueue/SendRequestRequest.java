/*
 * Request body for the SendRequest service operation, wrapping one TaskMessage under the parameter
 * element message. The constructor gives WcfRequestBase the operation name, and getSoapAction
 * returns the full SOAP action value. The property methods expose only index 0, which ksoap2
 * writes as the nested TaskMessage object.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class SendRequestRequest extends WcfRequestBase {

    private static final String Action = "SendRequest";
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/SendRequest";

    private static final String _messageParameter = "message";

    private TaskMessage _message;

    public TaskMessage getMessage() {
        return _message;
    }

    public void setMessage(TaskMessage value) {
        _message = value;
    }

    private static final int _messageIndex = 0;
    private static final int _count = 1;

    public SendRequestRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _messageIndex:
                return _message;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _messageIndex:
                info.name = _messageParameter;
                // Giving the class as the type makes ksoap2 serialize the message as a nested
                // complex element rather than as a primitive value.
                info.type = TaskMessage.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _messageIndex:
                // A null message is stored as null; a value of any other type throws
                // ClassCastException.
                _message = value == null ? null : (TaskMessage) value;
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
