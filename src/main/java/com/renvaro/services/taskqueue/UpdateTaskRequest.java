/*
 * Request that sends one task's identifier and data to the service's UpdateTaskRequest operation.
 * The two properties, taskId as a string at index 0 and taskData as a TaskInfo at index 1, use the
 * same indexes in getProperty, getPropertyInfo and setProperty, and getPropertyCount reports 2.
 * Unlike TaskUpdateRequestBase, its SOAP action is one fixed string.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class UpdateTaskRequest extends WcfRequestBase
{
  /**
   * Passed to the parent as the element name; SoapAction ends with the same operation name.
   */
  private static final String Action = "UpdateTaskRequest";

  private static final int _count = 2;

  private static final int _taskIdIndex = 0;
  private static final String _taskIdParameter = "taskId";

  private String _taskId;

  private static final int _taskDataIndex = 1;
  private static final String _taskDataParameter = "taskData";

  private TaskInfo _taskData;

  private static final String SoapAction = "http://tempuri.org/ITaskQueueService/UpdateTaskRequest";

  public UpdateTaskRequest()
  {
    super(Action);
  }

  public void setTaskId(final String taskId)
  {
    _taskId = taskId;
  }

  public TaskInfo getTaskData()
  {
    return _taskData;
  }

  public void setTaskData(final TaskInfo taskData)
  {
    _taskData = taskData;
  }

  public int getPropertyCount()
  {
    return _count;
  }

  public Object getProperty(final int index)
  {
    Object value;
    switch (index)
    {
    case _taskIdIndex:
      value = _taskId;
      break;

    case _taskDataIndex:
      value = _taskData;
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
    case _taskIdIndex:
      info.name = _taskIdParameter;
      info.type = PropertyInfo.STRING_CLASS;
      break;

    case _taskDataIndex:
      info.name = _taskDataParameter;
      info.type = TaskInfo.class;
      break;

    default:
      throw new IndexOutOfBoundsException();
    }
  }

  public void setProperty(final int index, final Object value)
  {
    switch (index)
    {
    case _taskIdIndex:
      // Any value is stored as its toString text, so a non-string value arrives as text; null
      // stays null.
      _taskId = (value != null ? value.toString() : null);
      break;

    case _taskDataIndex:
      // A value that is not a TaskInfo throws ClassCastException.
      _taskData = (value != null ? (TaskInfo)value : null);
      break;

    default:
      throw new IndexOutOfBoundsException();
    }
  }

  public String getSoapAction()
  {
    return SoapAction;
  }
}
