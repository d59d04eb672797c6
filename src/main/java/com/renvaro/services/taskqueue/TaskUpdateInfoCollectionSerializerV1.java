/*
 * Supplies the XML names and types for serializing a list of TaskUpdateInfoV1 items. It uses the
 * same wrapper and item names and the same namespaces as TaskUpdateInfoCollectionSerializer, and
 * differs only in building TaskUpdateInfoCollectionV1 lists of V1 items.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class TaskUpdateInfoCollectionSerializerV1 extends WcfSoapObjectCollectionSerializer<TaskUpdateInfoV1>
{
  private final String _mappingName;

  public TaskUpdateInfoCollectionSerializerV1()
  {
    _mappingName = "ArrayOfTaskUpdateInfo";
  }

  /**
   * Only the wrapper element name varies; the V1 item and collection types stay fixed.
   */
  public TaskUpdateInfoCollectionSerializerV1(final String mappingName)
  {
    _mappingName = mappingName;
  }

  protected String getCollectionName()
  {
    return _mappingName;
  }

  protected Class<? extends WcfSoapObjectCollection<TaskUpdateInfoV1>> getCollectionType()
  {
    return TaskUpdateInfoCollectionV1.class;
  }

  protected Class<TaskUpdateInfoV1> getItemType()
  {
    return TaskUpdateInfoV1.class;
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
