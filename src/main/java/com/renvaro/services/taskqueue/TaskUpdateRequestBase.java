/*
 * Base for task-update SOAP requests with three ordered properties: the GUIDs of tasks already on
 * the device, the user name and the task-data format. Indexes 0, 1 and 2 map to these in
 * getProperty, getPropertyInfo and setProperty, and getPropertyCount reports 3, so all four
 * methods must change together. The mapping name given to the constructor is passed to the parent
 * and also completes the SOAP action.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.GuidCollection;
import com.renvaro.services.GuidCollectionSerializer;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public abstract class TaskUpdateRequestBase extends WcfRequestBase
{
  /**
   * Must equal the number of index cases handled in the three switch methods.
   */
  private static final int _count = 3;

  private static final int _tasksOnDeviceIndex = 0;
  private static final String _tasksOnDevicePropertyName = "tasksOnDevice";
  private GuidCollection _tasksOnDevice;
  private static final String SerializationArraysNamespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
  private static final String _guidPropertyName = "guid";
  /**
   * Writes the GUID list as a tasksOnDevice element in tempuri, with each entry as a guid element
   * in the serialization arrays namespace; setTasksOnDevice builds its collection with the same
   * four names, so both must be kept in step.
   */
  private GuidCollectionSerializer _tasksOnDeviceSerializer = new GuidCollectionSerializer("http://tempuri.org/",
      _tasksOnDevicePropertyName, SerializationArraysNamespace, _guidPropertyName);

  private static final int _userNameIndex = 1;
  private final static String _userNamePropertyName = "userName";
  private String _userName;

  private static final int _formatIndex = 2;
  private final static String _formatPropertyName = "format";
  private TaskDataFormat _format;

  private final String _mappingName;

  private static final String SoapAction = "http://tempuri.org/ITaskQueueService/";

  public TaskUpdateRequestBase(final String mappingName)
  {
    super(mappingName);
    _mappingName = mappingName;
  }

  public String getSoapAction()
  {
    return SoapAction + _mappingName;
  }

  public List<UUID> getTasksOnDevice()
  {
    // Throws NullPointerException if no collection has been stored yet by setTasksOnDevice or
    // setProperty.
    return _tasksOnDevice.toList();
  }

  public void setTasksOnDevice(final List<UUID> tasksOnDevice)
  {
    _tasksOnDevice = GuidCollection.fromList("http://tempuri.org/", _tasksOnDevicePropertyName,
        SerializationArraysNamespace, _guidPropertyName, tasksOnDevice);
  }

  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(final String userName)
  {
    _userName = userName;
  }

  public TaskDataFormat getFormat()
  {
    return _format;
  }

  public void setFormat(final TaskDataFormat format)
  {
    _format = format;
  }

  public Object getProperty(final int index)
  {
    Object value;
    switch (index)
    {
    case _tasksOnDeviceIndex:
      value = _tasksOnDevice;
      break;

    case _userNameIndex:
      value = _userName;
      break;

    case _formatIndex:
      // Sent as the enum constant name; a null format throws NullPointerException here, so the
      // format has to be set before the request is read.
      value = _format.name();
      break;

    default:
      throw new IndexOutOfBoundsException();
    }
    return value;
  }

  public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info)
  {
    switch (index)
    {
    case _tasksOnDeviceIndex:
      info.name = _tasksOnDevicePropertyName;
      // The type is a serializer instance rather than a class, so the list is written with the
      // names configured above.
      info.type = _tasksOnDeviceSerializer;
      break;

    case _userNameIndex:
      info.name = _userNamePropertyName;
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

  public void setProperty(final int index, final Object value)
  {
    switch (index)
    {
    case _tasksOnDeviceIndex:
      _tasksOnDevice = (GuidCollection)value;
      break;

    case _userNameIndex:
      _userName = (String)value;
      break;

    // valueOf needs an exact, case-sensitive constant name; any other string throws
    // IllegalArgumentException.
    case _formatIndex:
      // A missing format falls back to Json
      _format = (value == null ? TaskDataFormat.Json : TaskDataFormat.valueOf((String)value));
      break;

    default:
      throw new IndexOutOfBoundsException();
    }
  }

  public int getPropertyCount()
  {
    return _count;
  }
}
