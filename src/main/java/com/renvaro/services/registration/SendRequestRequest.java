/*
 * Request body for the registration SendRequest operation, carrying one TaskMessage. The
 * serializer sees a single slot named message, typed as the TaskMessage class so the message is
 * written as a nested object rather than a string. getSoapAction supplies the action URI that the
 * client passes along with the envelope.
 */
package com.renvaro.services.registration;

import com.renvaro.services.WcfRequestBase;
import com.renvaro.services.taskqueue.TaskMessage;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class SendRequestRequest extends WcfRequestBase {
    /**
     * Action is handed to the base constructor, while SoapAction is the full URI returned by
     * getSoapAction. Both refer to SendRequest on IRegistrationService, so they must change
     * together.
     */
    private final static String Action = "SendRequest";
    private final static String SoapAction = "http://tempuri.org/IRegistrationService/SendRequest";

    private final static String _messageParameter = "message";

    private final static int _messageIndex = 0;

    private final static int _count = 1;

    private TaskMessage _message;

    public SendRequestRequest() {
        super(Action);
    }

    public TaskMessage getMessage() {
        return _message;
    }

    public void setMessage(TaskMessage value) {
        _message = value;
    }

    @Override
    public Object getProperty(int propNumber) {

        switch (propNumber) {
            case _messageIndex: {
                return _message;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings ("rawtypes") Hashtable properties, PropertyInfo info) {

        switch (index) {
            case _messageIndex: {
                info.name = _messageParameter;
                info.type = TaskMessage.class;
                return;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int propNumber, Object value) {

        switch (propNumber) {
            case _messageIndex: {
                // Null stays null; any value that is not a TaskMessage throws ClassCastException.
                _message = value == null ? null : (TaskMessage) value;
                return;
            }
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
