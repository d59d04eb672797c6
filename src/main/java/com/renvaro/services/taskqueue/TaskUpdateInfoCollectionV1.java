/*
 * List type for TaskUpdateInfoV1 items. Each item element is TaskUpdateInfo in the task-queue
 * data-contract namespace, which matches the V1 serializer. The wrapper name is
 * ArrayOfTaskUpdateInfo unless one is passed to the second constructor.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class TaskUpdateInfoCollectionV1 extends WcfSoapObjectCollection<TaskUpdateInfoV1>
{
  static final String MappingName = "ArrayOfTaskUpdateInfo";

  public TaskUpdateInfoCollectionV1()
  {
    super(MappingName);
  }

  protected Class<? extends WcfSoapObject> getItemType()
  {
    return TaskUpdateInfoV1.class;
  }

  protected String getItemName()
  {
    return "TaskUpdateInfo";
  }

  protected String getItemNamespace()
  {
    return "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
  }

  /**
   * Gives the same item settings under a different wrapper element name.
   */
  public TaskUpdateInfoCollectionV1(final String mappingName)
  {
    super(mappingName);
  }
}
