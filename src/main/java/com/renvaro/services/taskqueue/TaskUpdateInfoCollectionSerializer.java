/*
 * Supplies, through overridden hooks, the XML names and types used to serialize a list of
 * TaskUpdateInfo items. The wrapper element sits in the tempuri namespace and is named
 * ArrayOfTaskUpdateInfo unless the caller gives another name. Each item element is TaskUpdateInfo
 * in the task-queue data-contract namespace, and the list type is TaskUpdateInfoCollection.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class TaskUpdateInfoCollectionSerializer extends WcfSoapObjectCollectionSerializer<TaskUpdateInfo>
{
  private final String _mappingName;

  public TaskUpdateInfoCollectionSerializer()
  {
    _mappingName = "ArrayOfTaskUpdateInfo";
  }

  /**
   * Only the wrapper element name varies; the item name, namespaces and types stay fixed.
   */
  public TaskUpdateInfoCollectionSerializer(final String mappingName)
  {
    _mappingName = mappingName;
  }

  protected String getCollectionName()
  {
    return _mappingName;
  }

  protected Class<? extends WcfSoapObjectCollection<TaskUpdateInfo>> getCollectionType()
  {
    return TaskUpdateInfoCollection.class;
  }

  protected Class<TaskUpdateInfo> getItemType()
  {
    return TaskUpdateInfo.class;
  }

  protected String getCollectionNamespace()
  {
    return "http://tempuri.org/";
  }

  protected String getItemName()
  {
    return "TaskUpdateInfo";
  }

  protected String getItemNamespace()
  {
    return "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
  }
}
