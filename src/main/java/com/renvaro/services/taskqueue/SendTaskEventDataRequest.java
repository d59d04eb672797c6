/*
 * Request body for the SendTaskEventData service operation, carrying one TaskEventDataBlock under
 * the parameter element dataBlock. The constructor passes the operation name to WcfRequestBase,
 * and getSoapAction returns the matching SOAP action. At index 0 the block is handed to ksoap2 as
 * a nested object, which is then written through TaskEventDataBlock's own 14 properties.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class SendTaskEventDataRequest extends WcfRequestBase {

    private static final String Action = "SendTaskEventData";
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/SendTaskEventData";

    private static final String _dataBlockParameter = "dataBlock";

    private TaskEventDataBlock _dataBlock;

    public TaskEventDataBlock getDataBlock() {
        return _dataBlock;
    }

    public void setDataBlock(TaskEventDataBlock value) {
        _dataBlock = value;
    }

    private static final int _dataBlockIndex = 0;
    private static final int _count = 1;

    public SendTaskEventDataRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _dataBlockIndex:
                return _dataBlock;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _dataBlockIndex:
                info.name = _dataBlockParameter;
                // The declared class makes the block serialize as a complex element through its
                // own getPropertyInfo, rather than as text.
                info.type = TaskEventDataBlock.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _dataBlockIndex:
                // Null stays null; a value of any other type throws ClassCastException.
                _dataBlock = value == null ? null : (TaskEventDataBlock)value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * One property, index 0.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }
}
