package com.renvaro.business.forms;

import android.util.Base64;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.dataitems.AttachmentTaskDataItem;
import com.renvaro.business.forms.dataitems.SubTaskDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItemContainer;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;

import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("UnusedDeclaration")
public class TaskWithData extends TaskDataItemContainer {

    /**
     * Every new task gets a random id, so loading XML without an id attribute still leaves a
     * usable id.
     */
    public TaskWithData() {
        _id = UUID.randomUUID();
    }

    private static final int _indentSpaces = 4;

    // <Task> element
    private UUID _id;
    private String _userName;
    private String _userDisplayName;
    private DateTime _createdAt;
    private UUID _formTypeId;
    private String _formTypeName;
    private DateTime _completedAt;
    private UUID _parentTaskId;
    private ArrayList<SubTask> _subTasks = new ArrayList<SubTask>();
    private ArrayList<Attachment> _attachments = new ArrayList<Attachment>();
    private ArrayList<String> _resourceNames = new ArrayList<String>();
    private ArrayList<TaskFlag> _taskFlags = new ArrayList<TaskFlag>();
    /**
     * Defaults to true for tasks built in code. Both the XML and JSON loaders overwrite it.
     */
    private boolean _isScheduled = true;
    private boolean _isMandatory;
    private int _minimumFormVersion;
    private Integer _formVersion;

    /**
     * Gets the unique identifier of the task
     *
     * @return The task identifier
     */
    public UUID getId() {
        return _id;
    }

    /**
     * Sets the unique identifier of the task
     *
     * @param value The task identifier
     */
    public void setId(UUID value) {
        _id = value;
    }

    /**
     * Gets the user name assigned to the task
     *
     * @return The assigned user name
     */
    public String getUserName() {
        return _userName;
    }

    /**
     * Sets the user name assigned to the task
     *
     * @param value The user name
     */
    public void setUserName(String value) {
        // Sub-tasks take the same user, so the whole tree stays assigned to one user.
        _userName = value;
        for (TaskWithData subTask : getSubTasks()) {
            subTask.setUserName(value);
        }
    }

    /**
     * Gets the display name of the user assigned to the task
     *
     * @return The assigned user's display name
     */
    public String getUserDisplayName() {
        return _userDisplayName;
    }

    /**
     * Sets the display name of the user assigned to the task
     *
     * @param value The user's display name
     */
    public void setUserDisplayName(String value) {
        _userDisplayName = value;
        for (TaskWithData subTask : getSubTasks()) {
            subTask.setUserDisplayName(value);
        }
    }

    /**
     * Gets the unique identifier of the form type
     *
     * @return The identifier of the form type
     */
    public UUID getFormTypeId() {
        return _formTypeId;
    }

    /**
     * Sets the unique identifier of the form type
     *
     * @param value The identifier of the form type
     */
    public void setFormTypeId(UUID value) {
        _formTypeId = value;
    }

    /**
     * Gets the name of the form type
     *
     * @return The form type name
     */
    public String getFormTypeName() {
        return _formTypeName;
    }

    /**
     * Sets the name of the form type
     *
     * @param value The form type name
     */
    public void setFormTypeName(String value) {
        _formTypeName = value;
    }

    /**
     * Gets the version of the form type
     *
     * @return The version of the form type
     */
    @SuppressWarnings({"NullableProblems"})
    public Integer getFormVersion() {
        return _formVersion;
    }

    /**
     * Sets the version of the form type
     *
     * @param value The version of the form type
     */
    public void setFormVersion(Integer value) {
        _formVersion = value;
    }

    /**
     * Gets the date/time the task was created
     *
     * @return The task creation date/time
     */
    public DateTime getCreatedAt() {
        return _createdAt;
    }

    /**
     * Sets the date/time the task was created
     *
     * @param value The task creation date/time
     */
    public void setCreatedAt(DateTime value) {
        _createdAt = value;
    }

    /**
     * Gets the date/time the task was completed
     *
     * @return The task completion date/time
     */
    public DateTime getCompletedAt() {
        return _completedAt;
    }

    /**
     * Sets the date/time the task was completed
     *
     * @param value The task completion date/time
     */
    public void setCompletedAt(DateTime value) {
        _completedAt = value;
    }

    /**
     * Gets the unique identifier of the parent task
     *
     * @return The parent task identifier
     */
    public UUID getParentTaskId() {
        return _parentTaskId;
    }

    /**
     * Sets the unique identifier of the parent task
     *
     * @param value The parent task identifier
     */
    public void setParentTaskId(UUID value) {
        _parentTaskId = value;
    }

    /**
     * Gets a value indicating if the task is a sub-task
     *
     * @return true, if the task is a sub-task; otherwise false
     */
    public boolean isSubTask() {
        // True for any task given a parent id. addSubTask sets the parent id.
        return _parentTaskId != null;
    }

    /**
     * Gets the collection of sub-tasks assigned to the task
     *
     * @return The collection of assigned sub-tasks
     */
    public Collection<TaskWithData> getSubTasks() {

        // Builds a new list on each call, so adding to or removing from it does not change the
        // sub-tasks. Use addSubTask and removeSubTask instead.
        ArrayList<TaskWithData> list = new ArrayList<TaskWithData>();

        for (SubTask subTask : _subTasks) {
            list.add(subTask.getTask());
        }

        return list;
    }

    /**
     * Gets the collection of attachments assigned to the task
     *
     * @return The collection of assigned attachments
     */
    public Collection<Attachment> getAttachments() {
        // Returns the live list. Code elsewhere that iterates or changes it should synchronize on
        // it, as the methods here do.
        return _attachments;
    }

    /**
     * Gets a value indicating if the task is scheduled
     *
     * @return true, if the task is scheduled; otherwise false
     */
    public boolean getIsScheduled() {
        return _isScheduled;
    }

    /**
     * Sets a value indicating if the task is scheduled
     *
     * @param value true, if the task is scheduled; otherwise false
     */
    public void setIsScheduled(boolean value) {
        _isScheduled = value;
    }

    /**
     * Gets a value indicating if the task is mandatory
     *
     * @return true, if the task is mandatory; otherwise false
     */
    public boolean isMandatory() {
        return _isMandatory;
    }

    /**
     * Sets a value indicating if the task is mandatory
     *
     * @param value true, if the task is mandatory; otherwise false
     */
    public void setMandatory(boolean value) {
        _isMandatory = value;
    }

    /**
     * Gets the minimum form version required to modify the task
     *
     * @return The minimum required form version
     */
    public int getMinimumFormVersion() {
        return _minimumFormVersion;
    }

    /**
     * Sets the minimum form version required to modify the task
     *
     * @param value The minimum required form version
     */
    public void setMinimumFormVersion(int value) {
        _minimumFormVersion = value;
    }

    /**
     * Saves the task to a JSON string
     *
     * @return The JSON string representing the task
     */
    public String saveToJsonString() throws JSONException, JsonProcessingException {

        return ApplicationBase.getJSONMapper().writeValueAsString(saveToJson());
    }

    /**
     * Loads the task from a JSON string
     *
     * @param jsonString The JSON string representing the task
     */
    public void loadFromJsonString(String jsonString) throws JSONException, JsonParseException, JsonMappingException, IOException {

        loadFromJson(ApplicationBase.getJSONMapper().readValue(jsonString, JSONObject.class));
    }

    /**
     * Creates a task from the specified XML Document
     *
     * @param document The task Document
     * @return The new task instance
     */
    @SuppressWarnings("UnusedDeclaration")
    public static TaskWithData create(Document document) {

        final TaskWithData task = new TaskWithData();

        task.loadFromXml(document);

        return task;
    }

    /**
     * Creates a task from the specified XML <Task> Element
     *
     * @param taskElement The XML <Task> Element to create the task from
     * @return The new task instance
     */
    public static TaskWithData create(Element taskElement) {

        final TaskWithData task = new TaskWithData();

        task.loadFromXml(taskElement);

        return task;
    }

    /**
     * Loads the task from the specified XML Document
     *
     * @param document The task Document
     */
    @SuppressWarnings("UnusedDeclaration")
    public void loadFromXml(Document document) {
        // Searches the whole document and uses the first task element in document order. If there
        // is none, this throws IllegalArgumentException.
        final Element taskElement = (Element) document.getElementsByTagName(TaskXmlNames.RootElement).item(0);

        if (taskElement == null) {
            throw new IllegalArgumentException("Task element was not found");
        }

        loadFromXml(taskElement);
    }

    /**
     * Loads the task from the specified XML <Task> Element
     *
     * @param taskElement The XML<Task> Element to load the task from
     */
    public void loadFromXml(Element taskElement) {

        // Any other element name is rejected before any field changes.
        if (!taskElement.getNodeName().equals(TaskXmlNames.RootElement)) {
            throw new IllegalArgumentException("Task expects '" + TaskXmlNames.RootElement + "' element, actual element name was " + taskElement.getNodeName());
        }

        // Any failure parsing the attributes, such as a bad UUID, date or number, is rethrown as
        // IllegalArgumentException. Fields set before the failure keep their new values.
        try {
            String attr;

            // Id
            attr = taskElement.getAttribute(TaskXmlNames.IdAttribute);

            // DOM getAttribute returns an empty string for a missing attribute, so an absent id
            // keeps the current id, which is random on a fresh instance.
            if (!StringUtility.isNullOrEmpty(attr)) {
                setId(UUID.fromString(attr));
            }

            // UserName
            setUserName(taskElement.getAttribute(TaskXmlNames.UserNameAttribute));

            // CreatedAt
            attr = taskElement.getAttribute(TaskXmlNames.CreatedAtAttribute);
            // The creation time is required: an empty or malformed value fails the parse. The
            // pattern holds no zone, so the text is read in the default time zone.
            setCreatedAt(DateTime.parse(attr, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));

            // FormTypeId
            attr = taskElement.getAttribute(TaskXmlNames.FormTypeIdAttribute);
            // A missing or empty form type id becomes the all-zero UUID instead of failing.
            setFormTypeId(StringUtility.isNullOrEmpty(attr) ? UUID.fromString("00000000-0000-0000-0000-000000000000") : UUID.fromString(attr));

            // FormTypeName
            setFormTypeName(taskElement.getAttribute(TaskXmlNames.FormTypeNameAttribute));

            // IsScheduled
            setIsScheduled(Boolean.parseBoolean(taskElement.getAttribute(TaskXmlNames.IsScheduledAttribute)));

            // IsMandatory
            setMandatory(Boolean.parseBoolean(taskElement.getAttribute(TaskXmlNames.IsMandatoryAttribute)));

            // CompletedAt
            attr = taskElement.getAttribute(TaskXmlNames.CompletedAtAttribute);

            if (!StringUtility.isNullOrEmpty(attr)) {
                setCompletedAt(DateTime.parse(attr, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            }

            // ParentTaskId
            attr = taskElement.getAttribute(TaskXmlNames.ParentTaskIdAttribute);

            if (!StringUtility.isNullOrEmpty(attr)) {
                setParentTaskId(UUID.fromString(attr));
            }

            // MinimumFormVersion
            attr = taskElement.getAttribute(TaskXmlNames.MinimumFormVersionAttribute);
            // A missing minimum version becomes 0. A non-numeric value throws.
            setMinimumFormVersion(StringUtility.isNullOrEmpty(attr) ? 0 : Integer.parseInt(attr));

            // FormVersion
            attr = taskElement.getAttribute(TaskXmlNames.FormVersionAttribute);

            // A missing form version leaves the current value, which is null on a fresh instance.
            if (!StringUtility.isNullOrEmpty(attr)) {
                setFormVersion(Integer.parseInt(attr));
            }

        } catch (Exception ex) {
            throw new IllegalArgumentException(
                    "Error parsing " + TaskXmlNames.RootElement + " XML: " + ex.getMessage(),
                    ex);
        }

        // DataItems
        Element dataItemsElement = (Element) taskElement.getElementsByTagName(TaskXmlNames.DataItemsElement).item(0);
        loadDataFromXml(dataItemsElement, true);

        // Attachments
        Element attachmentsElement = (Element) taskElement.getElementsByTagName(TaskXmlNames.AttachmentsElement).item(0);
        loadAttachments(attachmentsElement);

        // Flags
        Element flagsElement = (Element) taskElement.getElementsByTagName(TaskXmlNames.FlagsElement).item(0);
        loadTaskFlags(flagsElement);
    }

    /**
     * Saves the task to an XML string
     *
     * @return The XML string containing the task
     */
    @SuppressWarnings("UnusedDeclaration")
    public String saveToXmlString() {

        try {
            Element element = saveToXml();

            DOMSource domSource = new DOMSource(element);
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();

            transformer.transform(domSource, streamResult);

            return stringWriter.toString();

        } catch (TransformerConfigurationException e) {
            throw new RuntimeException(e);
        } catch (TransformerException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Save the task to an XML <Task> Element
     *
     * @return The <Task> Element representing the task
     */
    public Element saveToXml() {

        // The data items' owner document is reused so every element built here belongs to it.
        // Appending an element from another document fails with a DOM WRONG_DOCUMENT_ERR.
        Element dataItems = getDataAsXml();
        Document doc = dataItems.getOwnerDocument();

        //<Task>
        Element taskElement = doc.createElement(TaskXmlNames.RootElement);

        // The id, creation time and form type id must be non-null, or this throws
        // NullPointerException.
        taskElement.setAttribute(TaskXmlNames.IdAttribute, getId().toString());
        taskElement.setAttribute(TaskXmlNames.UserNameAttribute, getUserName());
        taskElement.setAttribute(TaskXmlNames.CreatedAtAttribute, getCreatedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        taskElement.setAttribute(TaskXmlNames.FormTypeIdAttribute, getFormTypeId().toString());
        taskElement.setAttribute(TaskXmlNames.FormTypeNameAttribute, getFormTypeName());
        taskElement.setAttribute(TaskXmlNames.IsScheduledAttribute, Boolean.toString(getIsScheduled()));
        if (getFormVersion() != null) {
            taskElement.setAttribute(TaskXmlNames.FormVersionAttribute, getFormVersion().toString());
        }
        taskElement.setAttribute(TaskXmlNames.MinimumFormVersionAttribute, Integer.toString(getMinimumFormVersion()));

        if (getCompletedAt() != null) {
            taskElement.setAttribute(TaskXmlNames.CompletedAtAttribute, getCompletedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        }

        taskElement.appendChild(dataItems);

        // <Attachments>
        if (_attachments.size() > 0) {
            Element attachmentsElement = saveAttachmentsToXml(doc);
            taskElement.appendChild(attachmentsElement);
        }

        // <Flags>
        if (_taskFlags.size() > 0) {
            Element flagsElement = saveTaskFlagsToXml(doc);
            taskElement.appendChild(flagsElement);
        }

        return taskElement;
    }

    /**
     * Gets the data items assigned to the task as an XML <DataItems> Element
     *
     * @return The <DataItems> element
     */
    public Element getDataAsXml() {

        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element rootElement = doc.createElement(TaskXmlNames.DataItemsElement);
            saveDataItemsToXml(rootElement);

            return rootElement;

        } catch (ParserConfigurationException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void loadAttachments(Element attachmentsElement) {
        synchronized (_attachments) {
            // Cleared before the null check, so a missing attachments element leaves the task with
            // no attachments.
            _attachments.clear();

            if (attachmentsElement == null) {
                return;
            }

            NodeList attachmentNodes = attachmentsElement.getElementsByTagName(TaskXmlNames.AttachmentElement);

            for (int nodeIndex = 0; nodeIndex < attachmentNodes.getLength(); nodeIndex++) {

                Element attachmentNode = (Element) attachmentNodes.item(nodeIndex);

                Attachment attachment = new Attachment();

                attachment.loadFromXml(attachmentNode);

                _attachments.add(attachment);
            }
        }
    }

    private Element saveAttachmentsToXml(Document doc) {
        synchronized (_attachments) {
            Element attachmentsElement = doc.createElement(TaskXmlNames.AttachmentsElement);

            for (Attachment attachment : _attachments) {

                Element attachmentNode = attachment.saveToXml(doc);

                attachmentsElement.appendChild(attachmentNode);
            }

            return attachmentsElement;
        }
    }

    /**
     * Gets the corresponding sub-task assigned to a 'Sub-Task' form item
     *
     * @param subTaskItemName The sub-task form item name
     * @return The sub-task or null if no assigned sub-task matches the item
     */
    @SuppressWarnings("UnusedDeclaration")
    public TaskWithData getSubTask(String subTaskItemName) {

        // Throws when the item is missing or is not a sub-task item. It returns null when the item
        // matches no attached sub-task, unlike getSubTask(UUID), which throws.
        TaskDataItem item = findItem(subTaskItemName);

        if (item == null) {
            throw new IllegalArgumentException(String.format("Cannot get sub-task: form item %1$s was not found", subTaskItemName));
        }

        if (!(item instanceof SubTaskDataItem)) {
            throw new IllegalArgumentException(
                    String.format(
                            "Cannot get sub-task: form item %1$s is of type %2$s",
                            subTaskItemName,
                            item.getTypeName()));
        }

        final SubTaskDataItem subTaskItem = (SubTaskDataItem) item;

        for (SubTask subTask : _subTasks) {
            if (subTaskItem.getTaskId().equals(subTask.getId())) {
                return subTask.getTask();
            }
        }

        return null;
    }

    /**
     * Gets a sub-task assigned to the task
     *
     * @param taskId The task identifier of the sub-task to find
     * @return The sub-task instance; throws if it does not exist
     */
    public TaskWithData getSubTask(UUID taskId) {

        SubTask foundSubTask = null;

        for (SubTask subTask : _subTasks) {
            if (subTask.getId().equals(taskId)) {
                foundSubTask = subTask;
                break;
            }
        }

        // Throws rather than returning null. A null taskId ends in NullPointerException.
        if (foundSubTask == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "Sub-task with Id %1$s does not exist",
                            taskId.toString()));
        }

        return foundSubTask.getTask();
    }

    /**
     * Adds a sub-task to the task
     *
     * @param subTask The sub-task to add
     */
    public void addSubTask(TaskWithData subTask) {
        // The parent id is copied at add time. Changing this task's id later does not update
        // sub-tasks already added.
        subTask.setParentTaskId(_id);
        _subTasks.add(new SubTask(subTask));
    }

    /**
     * Removes a sub-task from the task
     *
     * @param taskId The task identifier of the sub-task to remove
     */
    public void removeSubTask(UUID taskId) {

        SubTask foundSubTask = null;

        for (SubTask subTask : _subTasks) {
            if (subTask.getId().equals(taskId)) {
                foundSubTask = subTask;
                break;
            }
        }

        // An unknown id is ignored. The removed task keeps its parent id.
        if (foundSubTask != null) {
            _subTasks.remove(foundSubTask);
        }
    }

    private JSONArray saveSubTasksToJson() throws JSONException {

        final JSONArray jsonArray = new JSONArray();

        for (SubTask subTask : _subTasks) {
            jsonArray.put(subTask.saveToJson());
        }

        return jsonArray;
    }

    /**
     * Saves the task to JSON
     *
     * @return The JSON object which represents the task
     */
    public JSONObject saveToJson() throws JSONException {

        final JSONObject tasksObject = new JSONObject();

        // _id, _createdAt and _formTypeId must be non-null here, or put throws
        // NullPointerException.
        synchronized (this) {
            tasksObject.put("id", _id.toString());
            // Seconds precision with no zone: milliseconds are lost on a round trip, and loading
            // parses the text in the default time zone.
            tasksObject.put("createdAt", _createdAt.toString("yyyy/MM/dd HH:mm:ss"));
            tasksObject.put("userName", _userName);
            tasksObject.put("formTypeId", _formTypeId.toString());
            tasksObject.put("formTypeName", _formTypeName);
            tasksObject.put("isScheduled", _isScheduled);
            tasksObject.put("isMandatory", _isMandatory);

            if (_formVersion != null) {
                tasksObject.put("formVersion", _formVersion);
            }

            tasksObject.put("minimumFormVersion", _minimumFormVersion);

            if (_completedAt != null) {
                tasksObject.put("completedAt", _completedAt.toString("yyyy/MM/dd HH:mm:ss"));
            }

            if (_parentTaskId != null) {
                tasksObject.put("parentTaskId", _parentTaskId.toString());
            }

            if (_userDisplayName != null) {
                tasksObject.put("userDisplayName", _userDisplayName);
            }

            // dataItems and groupDataItems are always written. The other collections are omitted
            // when empty, which the loader treats the same as an empty array.
            tasksObject.put("dataItems", saveDataItemsToJson());
            tasksObject.put("groupDataItems", saveGroupItemsToJson());

            if (_attachments.size() > 0) {
                tasksObject.put("attachments", saveAttachmentsToJson());
            }

            if (_subTasks.size() > 0) {
                tasksObject.put("subTasks", saveSubTasksToJson());
            }

            if (_resourceNames.size() > 0) {
                tasksObject.put("resourceNames", saveResourceNamesToJson());
            }

            if (_taskFlags.size() > 0) {
                tasksObject.put("flags", saveTaskFlagsToJson());
            }
        }

        return tasksObject;
    }

    private JSONArray saveDataItemsToJson() throws JSONException {

        final JSONArray jsonArray = new JSONArray();

        for (TaskDataItem dataItem : getDataItems()) {
            jsonArray.put(dataItem.saveToJson());
        }

        return jsonArray;
    }

    /**
     * Loads the task from JSON
     *
     * @param taskObject The JSON object which represents the task
     */
    public void loadFromJson(JSONObject taskObject) throws JSONException {

        // Holds the same monitor as saveToJson, so a save never sees a half-loaded task. Locks are
        // taken in the order this, then _attachments. Any code taking both must keep that order to
        // avoid deadlock.
        synchronized (this) {

            // id, createdAt, userName, formTypeName and isScheduled are required. getString and
            // getBoolean throw JSONException when one is missing, and fields assigned before that
            // point keep their new values.
            _id = UUID.fromString(taskObject.getString("id"));
            _createdAt = DateTime.parse(taskObject.getString("createdAt"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            _userName = taskObject.getString("userName");
            _formTypeName = taskObject.getString("formTypeName");
            _isScheduled = taskObject.getBoolean("isScheduled");

            // isMandatory is optional: a missing or non-boolean value reads as false.
            try {
                _isMandatory = taskObject.getBoolean("isMandatory");
            } catch (JSONException e1) {
                _isMandatory = false;
            }

            String attrValue;

            // isNull is true both for a missing key and for an explicit JSON null. Either one, or
            // an empty string, yields UUIDUtility.Empty.
            attrValue = taskObject.isNull("formTypeId") ? null : taskObject.optString("formTypeId");
            _formTypeId = StringUtility.isNullOrEmpty(attrValue) ? UUIDUtility.Empty : UUID.fromString(attrValue);

            // An absent, null or empty value leaves the current completion time, parent id and
            // display name untouched rather than clearing them, so reloading an existing instance
            // can keep earlier values.
            attrValue = taskObject.isNull("completedAt") ? null : taskObject.optString("completedAt");

            if (!StringUtility.isNullOrEmpty(attrValue)) {
                _completedAt = DateTime.parse(attrValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            }

            attrValue = taskObject.isNull("parentTaskId") ? null : taskObject.optString("parentTaskId");

            if (!StringUtility.isNullOrEmpty(attrValue)) {
                _parentTaskId = UUID.fromString(attrValue);
            }

            attrValue = taskObject.isNull("userDisplayName") ? null : taskObject.optString("userDisplayName");

            if (!StringUtility.isNullOrEmpty(attrValue)) {
                _userDisplayName = attrValue;
            }

            // Overwritten only when the key is present, so a load without it keeps the existing
            // minimum version.
            if (taskObject.has("minimumFormVersion")) {
                _minimumFormVersion = taskObject.optInt("minimumFormVersion");
            }

            // optInt returns 0 when the key is absent, so after this load the form version is
            // never null and a later save writes formVersion 0.
            _formVersion = taskObject.optInt("formVersion");

            // The loaders for data items, attachments, sub-tasks, resource names and flags clear
            // their list first, so an absent array leaves that collection empty rather than stale.
            loadDataItems(taskObject.optJSONArray("dataItems"));
            loadGroupItems(taskObject.optJSONArray("groupDataItems"));
            loadAttachments(taskObject.optJSONArray("attachments"));
            loadSubTasks(taskObject.optJSONArray("subTasks"));
            loadResourceNames(taskObject.optJSONArray("resourceNames"));
            loadTaskFlags(taskObject.optJSONArray("flags"));
        }

    }

    /**
     * Updates the task from JSON
     *
     * @param updateObject The JSON object containing the updates to apply
     */
    public void updateFromJson(JSONObject updateObject) throws JSONException {

        //items
        JSONArray dataItems = updateObject.optJSONArray("dataItems");
        // Each update replaces the first item with the same name or is appended. A replaced item
        // moves to the end of the list. Within one array a later entry with a name already seen
        // replaces the earlier one. Entries that are not objects are skipped.
        if (dataItems != null) {
            for (int i = 0; i < dataItems.length(); i++) {
                JSONObject dataObject = dataItems.optJSONObject(i);
                if (dataObject != null) {
                    TaskDataItem update = TaskDataItem.create(dataObject);

                    TaskDataItem existingItem = null;
                    for (TaskDataItem item : getDataItems()) {
                        if (item.getName().equals(update.getName())) {
                            existingItem = item;
                            break;
                        }
                    }

                    if (existingItem != null) {
                        getDataItems().remove(existingItem);
                    }

                    getDataItems().add(update);
                }
            }
        }
        //group items
        updateGroupItems(updateObject.optJSONArray("groupDataItems"));
    }

    @Override
    protected void loadDataItems(JSONArray dataItems) throws JSONException {

        // Cleared before loading, so a null array leaves no data items. Entries that are not
        // objects are skipped.
        getDataItems().clear();

        if (dataItems == null) {
            return;
        }

        for (int i = 0; i < dataItems.length(); i++) {
            JSONObject dataObject = dataItems.optJSONObject(i);
            if (dataObject != null) {
                TaskDataItem dataItem = TaskDataItem.create(dataObject);
                getDataItems().add(dataItem);
            }
        }
    }

    /**
     * Each sub-task's parent id comes from its own JSON. Nothing here sets it.
     */
    private void loadSubTasks(JSONArray subTaskArray) throws JSONException {

        _subTasks.clear();

        if (subTaskArray == null) {
            return;
        }

        for (int i = 0; i < subTaskArray.length(); i++) {
            JSONObject subTaskObject = subTaskArray.optJSONObject(i);
            if (subTaskObject != null) {
                SubTask subTask = new SubTask();
                subTask.loadFromJson(subTaskObject);
                _subTasks.add(subTask);
            }
        }
    }

    private JSONArray saveAttachmentsToJson() throws JSONException {
        synchronized (_attachments) {
            final JSONArray jsonArray = new JSONArray();

            for (Attachment attachment : _attachments) {
                jsonArray.put(attachment.saveToJson());
            }

            return jsonArray;
        }
    }

    private void loadAttachments(JSONArray attachmentsArray) {
        synchronized (_attachments) {
            _attachments.clear();

            if (attachmentsArray == null) {
                return;
            }

            for (int i = 0; i < attachmentsArray.length(); i++) {
                JSONObject attachmentObject = attachmentsArray.optJSONObject(i);

                if (attachmentObject != null) {
                    Attachment attachment = new Attachment();
                    attachment.loadFromJson(attachmentObject);
                    _attachments.add(attachment);
                }
            }
        }
    }

    /**
     * Adds a new attachment to the task
     *
     * @return The new attachment instance
     */
    @SuppressWarnings("UnusedDeclaration")
    public Attachment addAttachment() {
        synchronized(_attachments){
            // The id is computed and the attachment added under one lock, so two concurrent
            // callers cannot receive the same id.
            final int nextId = getNextAttachmentId();
            final Attachment attachment = new Attachment(nextId);
            _attachments.add(attachment);
            return attachment;
        }
    }

    /**
     * Returns one more than the highest id in use, or 0 when there are none. Ids {0, 3, 1} give 4.
     * If every id is negative the result is still 0. Removing the highest id lets the same id be
     * handed out again.
     */
    private int getNextAttachmentId() {
        synchronized(_attachments) {
            int nextId = 0;

            for (Attachment attachment : _attachments) {
                if (nextId <= attachment.getId()) {
                    nextId = attachment.getId() + 1;
                }
            }

            return nextId;
        }
    }

    /**
     * Removes an attachment from the task by identifier
     *
     * @param attachmentId The unique identifier of the attachment to remove
     */
    @SuppressWarnings("UnusedDeclaration")
    public void removeAttachment(int attachmentId) {
        synchronized(_attachments){
            Attachment attachmentToRemove = null;

            for (Attachment attachment : _attachments) {
                if (attachment.getId() == attachmentId) {
                    attachmentToRemove = attachment;
                    break;
                }
            }

            if (attachmentToRemove != null) {
                _attachments.remove(attachmentToRemove);
            }
        }
    }

    /**
     * Gets an attachment from the task by identifier
     *
     * @param attachmentId The unique identifier of the attachment to get
     * @return The attachment instance
     */
    public Attachment getAttachment(int attachmentId) throws IndexOutOfBoundsException {

        synchronized(_attachments){

            Attachment foundAttachment = null;

            for (Attachment attachment : _attachments) {
                if (attachment.getId() == attachmentId) {
                    foundAttachment = attachment;
                    break;
                }
            }

            // An unknown id throws IndexOutOfBoundsException, whereas removeAttachment silently
            // ignores one.
            if (foundAttachment == null) {
                throw new IndexOutOfBoundsException(
                        String.format(
                                "The specified attachment could not be found %1$d",
                                attachmentId));
            }

            return foundAttachment;
        }
    }

    /**
     * Updates the form items referencing attachments with the actual attachment data
     */
    @SuppressWarnings("UnusedDeclaration")
    public void mergeAttachmentData() throws IOException, GeneralSecurityException, AuthenticationException {

        synchronized(_attachments){

            if (_attachments.size() > 0) {

                List<AttachmentTaskDataItem> attachmentItems = new ArrayList<AttachmentTaskDataItem>();
                // Fills the list with the form items that refer to attachments.
                findUsedDataItemsWithAttachments(attachmentItems, _attachments.size());

                for (Attachment attachment : _attachments) {

                    AttachmentTaskDataItem foundItem = null;
                    // Only the first form item with a matching attachment id receives the data.
                    // Items with no attachment id are skipped.
                    for (AttachmentTaskDataItem formAttachment : attachmentItems) {
                        if (formAttachment.getAttachmentId() == null || attachment == null) {
                            continue;
                        }

                        if (formAttachment.getAttachmentId().equals(attachment.getId())) {
                            foundItem = formAttachment;
                            break;
                        }
                    }

                    if (foundItem != null) {
                        // Base64.DEFAULT wraps its output, so the stored text contains line
                        // breaks.
                        foundItem.setBase64Data(Base64.encodeToString(attachment.getContent(), Base64.DEFAULT));
                    }
                }
            }
        }

        // Merge sub-tasks
        for (SubTask subTask : _subTasks) {
            subTask.getTask().mergeAttachmentData();
        }
    }

    private void loadResourceNames(JSONArray array) {

        _resourceNames.clear();

        if (array == null) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            String resourceName = array.optString(i);
            if (resourceName != null) {
                _resourceNames.add(resourceName);
            }
        }
    }

    private JSONArray saveResourceNamesToJson() throws JSONException {

        final JSONArray jsonArray = new JSONArray();

        for (String resourceName : _resourceNames) {
            jsonArray.put(resourceName);
        }

        return jsonArray;
    }

    /**
     * Returns the live list. Changes are saved by saveToJson.
     */
    public Collection<String> getResourceNames(){
        return _resourceNames;
    }

    private void loadTaskFlags(Element flagsElement) {

        // Flags are searched among all descendants of the flags element. A missing element leaves
        // no flags.
        _taskFlags.clear();

        if (flagsElement == null) {
            return;
        }

        NodeList flagNodes = flagsElement.getElementsByTagName(TaskXmlNames.FlagElement);

        for (int nodeIndex = 0; nodeIndex < flagNodes.getLength(); nodeIndex++) {

            Element flagNode = (Element) flagNodes.item(nodeIndex);

            _taskFlags.add(new TaskFlag(flagNode));
        }
    }

    private Element saveTaskFlagsToXml(Document doc) {

        final Element attachmentsElement = doc.createElement(TaskXmlNames.FlagsElement);

        for (TaskFlag taskFlag : _taskFlags) {

            final Element attachmentNode = taskFlag.saveToXml(doc);

            attachmentsElement.appendChild(attachmentNode);
        }

        return attachmentsElement;
    }

    private void loadTaskFlags(JSONArray jsonArray){

        _taskFlags.clear();

        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {

            final JSONObject jsonObject = jsonArray.optJSONObject(i);

            // Entries that are not objects are skipped.
            if (jsonObject == null) {
                continue;
            }

            _taskFlags.add(new TaskFlag(jsonObject));
        }
    }

    private JSONArray saveTaskFlagsToJson() throws JSONException{
        final JSONArray jsonArray = new JSONArray();

        for(TaskFlag taskFlag : _taskFlags)
        {
            jsonArray.put(taskFlag.saveToJson());
        }

        return jsonArray;
    }

    /**
     * Returns the live list. Changes are saved by both saveToJson and saveToXml.
     */
    public Collection<TaskFlag> getFlags(){
        return _taskFlags;
    }
}
