/*
 * Holds the XML element and attribute names shared by the task loader and saver, so reading and
 * writing agree on the same markup. TaskWithData checks for a <Task> element, reads its attributes
 * by these names, and writes them back with child <DataItems>, <Attachments> and <Flags> sections.
 */
package com.renvaro.business.forms;

public class TaskXmlNames {
    /**
     * loadFromXml rejects any element whose node name differs from this value.
     */
    public static final String RootElement = "Task";
    public static final String IdAttribute = "id";
    public static final String UserNameAttribute = "userName";
    public static final String CreatedAtAttribute = "createdAt";
    public static final String FormTypeIdAttribute = "formTypeId";
    public static final String FormTypeNameAttribute = "formTypeName";
    /**
     * Read with Boolean.parseBoolean, so a missing attribute loads as false even though a new task
     * starts as scheduled.
     */
    public static final String IsScheduledAttribute = "isScheduled";
    public static final String IsMandatoryAttribute = "isMandatory";
    public static final String CompletedAtAttribute = "completedAt";
    public static final String ParentTaskIdAttribute = "parentTaskId";
    /**
     * An absent or empty value loads as 0, while an absent formVersion leaves the version
     * unchanged, which is null on a new task.
     */
    public static final String MinimumFormVersionAttribute = "minimumFormVersion";
    public static final String FormVersionAttribute = "formVersion";

    // <DataItem> element
    public static final String DataItemElement = "DataItem";
    public static final String ItemNameAttribute = "name";
    public static final String ItemTypeAttribute = "type";
    public static final String DisplayValueAttribute = "displayValue";
    public static final String ValueElement = "Value";

    // <ItemGroup> element
    public static final String ItemGroupElement = "ItemGroup";
    public static final String ItemGroupChangeAction = "action";
    public static final String ItemGroupIsSelectedAttribute = "selected";
    public static final String ItemGroupAllowRemoveAttribute = "allowRemove";
    public static final String ItemGroupAllowEditAttribute = "allowEdit";

    // <GroupDataItem> element
    public static final String GroupDataItemElement = "GroupDataItem";

    // <DataItems> element
    public static final String DataItemsElement = "DataItems";

    // <Attachment> element
    public static final String AttachmentElement = "Attachment";

    // <Attachments> element
    public static final String AttachmentsElement = "Attachments";

    // <SubTask> element
    public static final String SubTaskElement = "SubTask";

    // <SubTasks> element
    public static final String SubTasksElement = "SubTasks";

    // <Flag> element
    public static final String FlagElement = "Flag";

    // <Flags> element
    public static final String FlagsElement = "Flags";
}
