/*
 * Base for task-update responses that hold one property, the returned task list, at index 0.
 * Subclasses supply only the element name of that result through getResultPropertyName.
 * getPropertyInfo pairs that name with TaskUpdateInfoCollection as the type to read, and
 * setProperty stores the incoming list as given.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public abstract class TaskUpdateResponseBase extends WcfResponseBase
{
  private static final int _count = 1;

  private static final int _resultIndex = 0;
  private List<TaskUpdateInfo> _tasks;

  public TaskUpdateResponseBase(final String name)
  {
    super(name);
  }

  public List<TaskUpdateInfo> getTasks()
  {
    return _tasks;
  }

  public void setTasks(final List<TaskUpdateInfo> tasks)
  {
    _tasks = tasks;
  }

  public Object getProperty(final int index)
  {
    Object value;
    switch (index)
    {
    case _resultIndex:
      value = _tasks;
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
    case _resultIndex:
      info.name = getResultPropertyName();
      info.type = TaskUpdateInfoCollection.class;
      break;

    default:
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Called each time index 0 is described, so subclasses set the name of the result element here.
   */
  protected abstract String getResultPropertyName();

  public void setProperty(final int index, final Object value)
  {
    switch (index)
    {
    case _resultIndex:
      // The cast is unchecked, so element types are not verified at this point.
      _tasks = (List<TaskUpdateInfo>)value;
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
