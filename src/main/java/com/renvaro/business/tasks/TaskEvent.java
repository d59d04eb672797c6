/*
 * Keeps one task message with its local task id, event id, user name and completion flag, and
 * stores it as one file. The file name is built from the local task id and the last dot segment of
 * the message name, with a numeric suffix when that name is taken. Saving writes pretty-printed
 * JSON through EncryptedDataSerialiser. Loading checks the first character to choose between plain
 * JSON and encrypted text, then copies each field back by hand and fills in empty ids. A stored
 * event can be moved to quarantine, deleted, or turned into a comms request.
 */
package com.renvaro.business.tasks;

import android.util.Base64;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.R;
import com.renvaro.business.comms.SendEventMessageCommsRequest;
import com.renvaro.business.comms.UploadCompletedTaskCommsRequest;
import com.renvaro.business.tasks.exceptions.FailedToLoadEventException;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.exceptions.FormatException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.AttachmentInfo;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members read _message without a null check, including equals, hashCode, toString and the
 * file-name helpers, so an event is expected to carry a message.
 */
public class TaskEvent {
    /**
     * Used as the last dot-separated segment of every event file name.
     */
    public static final String FileExtension = "event";
    private boolean _isCompletionEvent;
    private UUID _eventId;
    /**
     * Set to a free path by the public constructor, replaced by get() with the path that was
     * loaded, and moved by quarantine().
     */
    private File _filePath;
    private UUID _localTaskId;
    private TaskMessage _message;
    private String _userName;


    /**
     * Used only by loadFromJsonString; _filePath stays null until get() assigns the loaded path.
     */
    private TaskEvent() {
    }

    public TaskMessage getMessage() {
        return this._message;
    }

    public void setMessage(TaskMessage message) {
        this._message = message;
    }

    public UUID getLocalTaskId() {
        return this._localTaskId;
    }

    public void setLocalTaskId(UUID localTaskId) {
        this._localTaskId = localTaskId;
    }

    public UUID getEventId() {
        return this._eventId;
    }

    public void setEventId(UUID eventId) {
        this._eventId = eventId;
    }

    /**
     * Returns true if this is a task completion event.
     * Otherwise returns false.
     *
     * @return
     */
    public boolean getIsCompletionEvent() {
        return this._isCompletionEvent;
    }

    /**
     * Sets whether this is a task completion event.
     *
     * @param value
     */
    public void setIsCompletionEvent(boolean value) {
        this._isCompletionEvent = value;
    }

    /**
     * Returns true if the task to which this event applies has been
     * scheduled (assigned a taskId) by the other end of the message
     * pipe.
     */
    private boolean getIsTaskScheduled() {
        // A task counts as unscheduled while the message's taskId equals UUIDUtility.Empty.
        return !UUIDUtility.Empty.equals(this._message.getTaskId());
    }

    /**
     * Compares two TaskEvents for equality.
     * TaskEvents are considered equal when their TaskId and Message Name are equal.
     */
    @Override
    public boolean equals(Object that) {
        boolean result = false;

        if ((that != null) && (that instanceof TaskEvent)) {
            TaskEvent test = (TaskEvent) that;

            // Only the local task id and message name are compared, so two events with different
            // event ids but the same task and message name are equal.
            if (this._localTaskId.equals(test.getLocalTaskId())) {
                if ((test.getMessage() != null) && (this._message.getMessageName().equals(test.getMessage().getMessageName()))) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Returns a hash code for the object.
     */
    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal events hash alike.
        return this._localTaskId.hashCode() ^ this._message.getMessageName().hashCode();
    }

    private String getFileName() {
        // Only the text after the last dot of the message name is used, so "a.b.TaskDone" gives
        // "TaskDone".
        String messageName = StringUtility.substringAfterLast(this._message.getMessageName(), ".");
        return getFileName(this._localTaskId, messageName);
    }

    private static String getFileName(UUID localTaskId, String messageName) {
        // Builds "<localTaskId>.TaskDone.event" for message name TaskDone.
        return String.format("%1$s.%2$s.%3$s", localTaskId.toString(), messageName, FileExtension);
    }

    private static String getFileName(UUID localTaskId, String messageName, int index) {
        // The index sits before the extension, so index 2 gives "<localTaskId>.TaskDone.2.event".
        return String.format("%1$s.%2$s.%3$d.%4$s", localTaskId.toString(), messageName, index, FileExtension);
    }

    private String getFileName(int index) {
        String messageName = StringUtility.substringAfterLast(this._message.getMessageName(), ".");
        return getFileName(this._localTaskId, messageName, index);
    }

    public TaskEvent(UUID localTaskId, TaskMessage message, String userName) {
        super();

        this._eventId = UUID.randomUUID();
        this._localTaskId = localTaskId;
        this._message = message;
        // The path is only checked against files already on disk. Nothing is created until save(),
        // so the path is not reserved.
        this._filePath = this.getUniqueFilePath(TaskEventManager.getMessagesDirectory());
        this._userName = userName;
    }

    private File getUniqueFilePath(File directory) {
        String fileNameTemplate = this.getFileName();
        File checkPath = new File(directory, fileNameTemplate);

        // Tries the base name first, then suffixes 1, 2 and so on. If the base name and ".1" both
        // exist, the ".2" path is returned.
        int index = 1;
        while (checkPath.exists()) {
            fileNameTemplate = this.getFileName(index);
            checkPath = new File(directory, fileNameTemplate);
            index++;
        }

        return checkPath;
    }

    /**
     * Probes the same way as the instance version, but the message name is used as given and is
     * not cut after its last dot.
     */
    static File getUniqueFilePath(File directory, UUID localTaskId, String messageName) {
        String fileNameTemplate = getFileName(localTaskId, messageName);
        File checkPath = new File(directory, fileNameTemplate);

        int index = 1;
        while (checkPath.exists()) {
            fileNameTemplate = getFileName(localTaskId, messageName, index);
            checkPath = new File(directory, fileNameTemplate);
            index++;
        }

        return checkPath;
    }

    /**
     * Gets the taskId from the Name component of the filePath
     * @param path
     * @return
     */
    static UUID getTaskIdFromFileName(File path) {
        String fileName = FileUtility.getNameWithoutExtension(path);
        // Once the extension is removed, a name with no dot cannot hold both an id and a message
        // name, so it is rejected. Otherwise the text before the first dot is parsed, and
        // UUID.fromString throws IllegalArgumentException if it is not a UUID.
        if (!fileName.contains(".")) {
            throw new FormatException("The TaskEvent filename is not in the expected format");
        }
        return UUID.fromString(StringUtility.substringBefore(fileName, '.'));
    }

    /**
     * Gets the messageName from the Name component of the filePath
     * @param path
     * @return
     */
    static String getMessageNameFromFileName(File path) {
        String fileName = path.getName();
        // The dot is escaped because split takes a regex. "<id>.TaskDone.2.event" splits into four
        // parts and returns "TaskDone"; a UUID string has no dots, so part 0 is always the id.
        String[] nameParts = fileName.split("\\.");

        if (nameParts.length < 3) {
            throw new FormatException("The TaskEvent filename is not in the expected format");
        }
        return nameParts[1];
    }

    /**
     * Deserialize a TaskEvent from a plain JSON or an encrypted file.
     *
     * @param path
     * @return
     */
    public static TaskEvent get(File path) throws FailedToLoadEventException {
        TaskEvent retVal;

        try {
            // Load the event
            if (peekHeader(path, 1).equals("{")) {
                retVal = loadFromJsonFile(path);
            } else {
                retVal = loadFromEncryptedFile(path);
            }
            // Keeps the loaded location so that quarantine() and delete() act on this file rather
            // than on a new unique path.
            retVal._filePath = path;

            // Sort out the ids
            if (retVal.getIsTaskScheduled() && UUIDUtility.Empty.equals(retVal.getLocalTaskId())) {
                retVal.setLocalTaskId(retVal.getMessage().getTaskId());
            }
            if (UUIDUtility.Empty.equals(retVal.getEventId())) {
                // A file without an EventId gets a new random id on every load until it is saved
                // again.
                retVal.setEventId(UUID.randomUUID());
            }
        } catch (Throwable e) {
            String errorMessage = ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_event, e.getMessage());
            EventLog.logException(e, errorMessage);
            throw new FailedToLoadEventException(errorMessage, e);
        }
        return retVal;
    }

    /**
     * lineCount is used as a character count. A single read may return fewer characters, and any
     * unread slots keep '\0'.
     */
    private static String peekHeader(File path, int lineCount) throws IOException {
        FileReader fileRdr = new FileReader(path);

        try {
            char[] buffer = new char[lineCount];
            fileRdr.read(buffer);
            return new String(buffer);
        } finally {
            // Closed in finally, so the reader is released even when read throws.
            fileRdr.close();
        }
    }

    private static TaskEvent loadFromJsonFile(File path) throws IOException, JSONException {
        return loadFromJsonString(FileUtility.readAllText(path));
    }

    private static TaskEvent loadFromEncryptedFile(File path) throws IOException, JSONException, GeneralSecurityException, AuthenticationException {
        return loadFromJsonString(EncryptedDataSerialiser.load(path));
    }

    private static TaskEvent loadFromJsonString(String jsonString) throws JSONException, JsonParseException, JsonMappingException, IOException {
        // After parsing, each property is copied by hand. optBoolean gives false for a missing
        // IsCompletionEvent, and optString gives "" for a missing UserName.
        JSONObject jsonObject = ApplicationBase.getJSONMapper().readValue(jsonString, JSONObject.class);

        TaskEvent retVal = new TaskEvent();

        retVal.setEventId(jsonToUUID(jsonObject, "EventId"));
        retVal.setIsCompletionEvent(jsonObject.optBoolean("IsCompletionEvent"));
        retVal.setLocalTaskId(jsonToUUID(jsonObject, "LocalTaskId"));
        retVal.setMessage(jsonToTaskMessage(jsonObject, "Message"));
        retVal.setUserName(jsonObject.optString("UserName"));

        return retVal;
    }

    /**
     * Serialize a TaskEvent to an encrypted file.
     *
     * @throws FailedToSaveEventException
     */
    public void save() throws FailedToSaveEventException {
        try {
            this.saveToEncryptedFile();
        } catch (Throwable e) {
            // The log entry names the event through toString(), while the thrown exception carries
            // the cause's message.
            EventLog.logException(e, ApplicationBase.getGlobalContext().getString(R.string.business_error_saving_event, this.toString()));
            throw new FailedToSaveEventException(ApplicationBase.getGlobalContext().getString(R.string.business_error_saving_event, e.getMessage()), e);
        }
    }

    private void saveToEncryptedFile() throws IOException, GeneralSecurityException, JSONException {
        // Events are saved in encrypted form; saveToJsonFile is not called from this class.
        EncryptedDataSerialiser.save(this.saveToJsonString(), this._filePath);
    }

    @SuppressWarnings("unused")
    private void saveToJsonFile() throws IOException, JSONException {
        // Creates the file first when it is absent, then overwrites its whole text.
        if (!this._filePath.exists()) {
            this._filePath.createNewFile();
        }
        String jsonString = this.saveToJsonString();

        FileUtility.writeAllText(this._filePath, jsonString);
    }

    private String saveToJsonString() throws JSONException, JsonProcessingException {
        JSONObject jsonObject = new JSONObject();

        // The key names match those read in loadFromJsonString, so a save and load round trip
        // keeps every field. EventId and LocalTaskId must be non-null here.
        jsonObject.put("EventId", this.getEventId().toString());
        jsonObject.put("IsCompletionEvent", this.getIsCompletionEvent());
        jsonObject.put("LocalTaskId", this.getLocalTaskId().toString());
        jsonObject.put("Message", taskMessageToJson());
        jsonObject.put("UserName", this.getUserName());

        ObjectWriter writer = ApplicationBase.getJSONMapper().writerWithDefaultPrettyPrinter();
        String strRetVal = writer.writeValueAsString(jsonObject);
        return strRetVal;
    }

    private static UUID jsonToUUID(JSONObject jsonObject, String propName) {
        UUID retVal;

        // isNull is true for both a missing key and a JSON null, and both of these, like "", map
        // to UUIDUtility.Empty. A malformed value makes UUID.fromString throw.
        String propValue = jsonObject.isNull(propName) ? null : jsonObject.optString(propName);
        if (StringUtility.isNullOrEmpty(propValue)) {
            retVal = UUIDUtility.Empty;
        } else {
            retVal = UUID.fromString(propValue);
        }

        return retVal;
    }

    private static TaskMessage jsonToTaskMessage(JSONObject jsonObject, String propName) {
        // A missing Message, or one that is not an object, gives a null message.
        JSONObject jsonTaskMessage = jsonObject.optJSONObject(propName);
        TaskMessage retVal = null;
        if (jsonTaskMessage != null) {
            retVal = new TaskMessage();

            // jsonTaskMessage.optString( "MessageName" ) returns "null" if the value is null
            String messageName = jsonTaskMessage.isNull("MessageName") ? null : jsonTaskMessage.optString("MessageName");
            retVal.setMessageName(messageName);

            retVal.setSentAt(jsonToDateTime(jsonTaskMessage, "SentAt"));
            retVal.setTaskData(jsonToTaskData(jsonTaskMessage, "TaskData"));
            // A missing TaskId loads as UUIDUtility.Empty, so the event reads back as unscheduled.
            retVal.setTaskId(jsonToUUID(jsonTaskMessage, "TaskId"));
        }

        return retVal;
    }

    private JSONObject taskMessageToJson() throws JSONException {
        JSONObject retVal = null;
        // With no message, null is put for Message; org.json drops a key given a null value, so
        // the key is left out and reads back as a null message.
        if (this._message != null) {
            retVal = new JSONObject();
            retVal.put("MessageName", this._message.getMessageName());
            retVal.put("SentAt", dateTimeToJson(this._message.getSentAt()));
            retVal.put("TaskData", taskDataToJson(this._message.getTaskData()));
            // The message's taskId must be non-null when it is saved.
            retVal.put("TaskId", this._message.getTaskId().toString());
        }

        return retVal;
    }

    private static DateTime jsonToDateTime(JSONObject jsonObject, String propName) {
        DateTime retVal;

        String propValue = jsonObject.isNull(propName) ? null : jsonObject.optString(propName);
        // A Joda DateTime is written with toString in ISO 8601 form, which DateTime.parse reads
        // back. A missing or empty value gives null.
        retVal = StringUtility.isNullOrEmpty(propValue) ? null : DateTime.parse(propValue);

        return retVal;
    }

    private String dateTimeToJson(DateTime sentAt) {
        String retVal;

        retVal = (sentAt == null) ? null : sentAt.toString();

        return retVal;
    }

    private static TaskData jsonToTaskData(JSONObject jsonObject, String propName) {
        JSONObject jsonTaskData = jsonObject.optJSONObject(propName);

        TaskData retVal;
        if (jsonTaskData == null) {
            retVal = null;
        } else {
            retVal = new TaskData();

            retVal.setAttachments(jsonToTaskAttachmentCollection(jsonTaskData, "Attachments"));
            // A missing Compressed flag loads as false.
            retVal.setCompressed(jsonTaskData.optBoolean("Compressed"));
            retVal.setContent(jsonToByteArray(jsonTaskData, "Content"));
            // The saved "TaskDataFormat" value is read back. A missing value loads as Json.
            String format = jsonTaskData.isNull("TaskDataFormat") ? null : jsonTaskData.optString("TaskDataFormat");
            // Any value that is not the name of a TaskDataFormat constant makes valueOf throw
            // IllegalArgumentException.
            retVal.setFormat(StringUtility.isNullOrEmpty(format) ? TaskDataFormat.Json : TaskDataFormat.valueOf(format));
        }

        return retVal;
    }

    private JSONObject taskDataToJson(TaskData taskData) throws JSONException {
        JSONObject retVal;

        if (taskData == null) {
            retVal = null;
        } else {
            retVal = new JSONObject();
            retVal.put("Attachments", taskAttachmentCollectionToJson(taskData.getAttachments()));
            retVal.put("Compressed", taskData.getCompressed());
            retVal.put("Content", byteArrayToJson(taskData.getContent()));
            // The enum constant's name is stored so that valueOf can read it back; getFormat()
            // must be non-null.
            retVal.put("TaskDataFormat", taskData.getFormat().name());
        }

        return retVal;
    }

    @SuppressWarnings("unchecked")
    private static Collection<AttachmentInfo> jsonToTaskAttachmentCollection(JSONObject jsonObject, String propName) {
        @SuppressWarnings("rawtypes")
        ArrayList retVal = new ArrayList<AttachmentInfo>();
        JSONArray jsonTaskAttachments = jsonObject.optJSONArray(propName);
        if (jsonTaskAttachments != null) {
            for (int i = 0; i < jsonTaskAttachments.length(); i++) {
                JSONObject jsonAttachment = jsonTaskAttachments.optJSONObject(i);
                if (jsonAttachment != null) {
                    // Entries that are not objects are skipped. The default index is the count
                    // added so far, so for [obj, "x", obj with no Index] the second object gets 1,
                    // not 2.
                    retVal.add(jsonToTaskAttachment(jsonAttachment, retVal.size()));
                }
            }
        }

        return retVal;
    }

    private JSONArray taskAttachmentCollectionToJson(Collection<AttachmentInfo> taskAttachments) throws JSONException {
        JSONArray retVal = null;
        // A null or empty collection is written as null, so the key is left out and reads back as
        // an empty list rather than null.
        if ((taskAttachments != null) && (taskAttachments.size() != 0)) {
            retVal = new JSONArray();
            int ix = 0;

            for (AttachmentInfo att : taskAttachments) {
                // Entries are placed at consecutive positions from 0, in the collection's
                // iteration order.
                retVal.put(ix, taskAttachmentToJson(att));
                ix++;
            }
        }

        return retVal;
    }

    private static AttachmentInfo jsonToTaskAttachment(JSONObject jsonObject, int defaultIndex) {
        AttachmentInfo retVal;

        retVal = new AttachmentInfo();
        retVal.setContent(jsonToByteArray(jsonObject, "Content"));
        // A saved Index wins; the position-based default is used only when the key is missing or
        // not a number.
        retVal.setIndex(jsonObject.optInt("Index", defaultIndex));

        return retVal;
    }

    private JSONObject taskAttachmentToJson(AttachmentInfo taskAttachment) throws JSONException {
        JSONObject retVal;

        if (taskAttachment == null) {
            retVal = null;
        } else {
            retVal = new JSONObject();
            retVal.put("Content", byteArrayToJson(taskAttachment.getContent()));
            retVal.put("Index", taskAttachment.getIndex());
        }

        return retVal;
    }

    private static byte[] jsonToByteArray(JSONObject jsonObject, String propName) {
        byte[] retVal;

        String propValue = jsonObject.isNull(propName) ? null : jsonObject.optString(propName);
        // Decoded with the same Base64.DEFAULT flags used for encoding.
        retVal = StringUtility.isNullOrEmpty(propValue) ? null : Base64.decode(propValue, Base64.DEFAULT);

        return retVal;
    }

    private String byteArrayToJson(byte[] content) {
        String retVal;

        // An empty array is written as null and left out, so on load it comes back as null, not as
        // an empty array.
        retVal = ((content == null) || (content.length == 0)) ? null : Base64.encodeToString(content, Base64.DEFAULT);

        return retVal;
    }

    /**
     * Moves the event file to the quarantine folder.
     *
     * @throws FailedToSaveEventException
     */
    public void quarantine() throws FailedToSaveEventException {
        // mkdir creates only the last directory level.
        if (!TaskEventQueue.getQuarantineDirectory().exists()) {
            TaskEventQueue.getQuarantineDirectory().mkdir();
        }
        // A unique name is picked inside quarantine, so an earlier quarantined event for the same
        // task and message keeps its file.
        File newPath = getUniqueFilePath(TaskEventQueue.getQuarantineDirectory());
        // renameTo reports failure by returning false; in that case _filePath is left unchanged,
        // the error is logged and then thrown.
        if (!this._filePath.renameTo(newPath)) {
            String errorMessage = ApplicationBase.getGlobalContext().getString(R.string.business_quarantine_event_failed, this.toString());
            EventLog.addLogEntry(LogSeverity.Error, errorMessage);
            throw new FailedToSaveEventException(errorMessage);
        }
        // Later calls to delete() act on the quarantined file.
        this._filePath = newPath;
    }

    /**
     * Deletes the event file, if it exists.
     */
    public void delete() {
        // The result of delete is not checked, and a file that is already missing is not an error.
        if (this._filePath.exists()) {
            this._filePath.delete();
        }
    }

    SendEventMessageCommsRequest createCommsRequest() {
        // UploadCompletedTaskCommsRequest is returned as a SendEventMessageCommsRequest, so it
        // must be a subtype of it; completion events use it and all other events use the base
        // request.
        return this.getIsCompletionEvent() ?
                new UploadCompletedTaskCommsRequest(this.getMessage(), this.getUserName()) :
                new SendEventMessageCommsRequest(this.getMessage(), this.getUserName());
    }

    @Override
    public String toString() {
        // A scheduled event shows as "<taskId> <messageName>". An unscheduled one uses the
        // localized business_unscheduled_task_event text with the message name filled in.
        if (this.getIsTaskScheduled()) {
            return String.format("%1$s %2$s", this.getMessage().getTaskId().toString(), this.getMessage().getMessageName());
        } else {
            return ApplicationBase.getGlobalContext().getString(R.string.business_unscheduled_task_event, this.getMessage().getMessageName());
        }
    }

    /**
     * The name of the user (if known) for which this event was generated
     * @return userName
     */
    public String getUserName() {
        return this._userName;
    }

    /**
     * Sets the name of the user for whom this event was generated
     * @param userName
     */
    public void setUserName(String userName) {
        this._userName = userName;
    }
}
