/*
 * Reports its TaskData property at index 4 as TaskDataV1, so that payload is read and written with
 * the V1 type; every other index is described by TaskUpdateInfo.
 */
package com.renvaro.services.taskqueue;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class TaskUpdateInfoV1 extends TaskUpdateInfo
{
  private static final int _taskDataIndex = 4;
  private static final String _taskDataPropertyName = "TaskData";

  public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info)
  {
    if (index == _taskDataIndex)
    {
      info.name = _taskDataPropertyName;
      info.type = TaskDataV1.class;
    }
    else
    {
      super.getPropertyInfo(index, properties, info);
    }
  }
}
