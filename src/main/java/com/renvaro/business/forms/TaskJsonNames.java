/*
 * Key names used by task serialisation to JSON, some also reused as XML attribute names. SubTask
 * reads and writes with Id and Task, and TaskFlag takes Name for both its JSON key and its XML
 * attribute. Changing a value changes both the key written and the key looked up on reading.
 */
package com.renvaro.business.forms;

public class TaskJsonNames {
    /**
     * Same "id" text that Attachment uses for its id in XML and JSON.
     */
    public static final String Id = "id";
    public static final String FormTypeName = "formTypeName";
    public static final String FormTypeId = "formTypeId";
    public static final String UserName = "userName";
    public static final String UserDisplayName = "userDisplayName";
    public static final String CreatedAt = "createdAt";
    public static final String IsMandatory = "isMandatory";
    public static final String IsScheduled = "isScheduled";
    public static final String Attachments = "attachments";
    /**
     * Same text as the fileName key Attachment uses in its own XML and JSON.
     */
    public static final String AttachmentFileName = "fileName";
    public static final String Task = "task";
    public static final String ParentTaskId = "parentTaskId";
    public static final String DataItems = "dataItems";
    public static final String Type = "type";
    public static final String Name = "name";
    public static final String Value = "value";
    public static final String DisplayValue = "displayValue";
    public static final String CompletedAt = "completedAt";
    public static final String ItemGroups = "itemGroups";
    public static final String GroupDataItems = "groupDataItems";
    /**
     * The item group keys are shorter than their constant names: action, selected, allowRemove and
     * allowEdit.
     */
    public static final String ItemGroupChangeAction = "action";
    public static final String ItemGroupIsSelected = "selected";
    public static final String ItemGroupAllowRemove = "allowRemove";
    public static final String ItemGroupAllowEdit = "allowEdit";
    public static final String FormVersion = "formVersion";
    public static final String MinimumFormVersion = "minimumFormVersion";
    public static final String ResourceNames = "resourceNames";
    public static final String SubTasks = "subTasks";
    public static final String Flags = "flags";
}
