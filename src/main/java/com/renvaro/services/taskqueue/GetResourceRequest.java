/*
 * Carries the single file-name argument of the task queue service's GetResource SOAP call. The
 * ksoap2 serializer walks the request by index: getPropertyCount reports one property,
 * getPropertyInfo names it fileName with a string type, and getProperty and setProperty read or
 * write the same field at index 0. The base class receives the operation name, while getSoapAction
 * supplies the full action URI.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetResourceRequest extends WcfRequestBase {
    /**
     * Must match the number of cases in the index switches below, since the serializer asks for
     * indices 0 up to this count minus one.
     */
    private static final int _count = 1;
    private static final int _filenameIndex = 0;

    private static final String _filenameParameter = "fileName";
    private static final String Action = "GetResource";
    private static final String SoapAction = "http://tempuri.org/ITaskQueueService/GetResource";

    private String _filename;

    public GetResourceRequest() {
        super(Action);
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
        case _filenameIndex:
            return _filename;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
        case _filenameIndex:
            info.name = _filenameParameter;
            info.type = PropertyInfo.STRING_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
        case _filenameIndex:
            _filename = value == null ? null : value.toString();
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
        return SoapAction;
    }

}
