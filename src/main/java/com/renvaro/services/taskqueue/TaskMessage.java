/*
 * Carries one message for the task queue as five numbered slots: name, send time, task data, task
 * id and message id. It follows the same slot scheme as TaskInfo, with two differences. Every slot
 * is placed in the namespace that TaskQueueServiceClient holds. A new message gets a random
 * message id, and setProperty maps a null task id or message id to UUIDUtility.Empty.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class TaskMessage extends WcfSoapObject {

	private String _messageName;

	/**
	 * Slot positions come from these constants, not from declaration order: MessageName 0, SentAt
	 * 1, TaskData 2, TaskId 3, MessageId 4.
	 */
	private static final int _messageNameIndex = 0;
	private static final String _messageNamePropertyName = "MessageName";

	private DateTime _sentAt;

	private static final int _sentAtIndex = 1;
	private static final String _sentAtPropertyName = "SentAt";

	private UUID _taskId;

	private static final int _taskIdIndex = 3;
	private static final String _taskIdPropertyName = "TaskId";

	private TaskData _taskData;

	private static final int _taskDataIndex = 2;
	private static final String _taskDataPropertyName = "TaskData";

	/**
	 * Each instance starts with its own random id, so two messages built separately differ unless
	 * setMessageId or setProperty replaces the id.
	 */
	private UUID _messageId = UUID.randomUUID();

	private static final int _messageIdIndex = 4;
	private static final String _messageIdPropertyName = "MessageId";

	/**
	 * Covers indexes 0 to 4. Adding a field means raising this and adding a case in all three
	 * switch methods.
	 */
	private static final int _count = 5;
	private static final String MappingName = "TaskMessage";
	
	public String getMessageName() {
		return _messageName;
	}

	public void setMessageName(String messageName) {
		_messageName = messageName;
	}

	public DateTime getSentAt() {
		return _sentAt;
	}

	public void setSentAt(DateTime sentAt) {
		_sentAt = sentAt;
	}

	public UUID getTaskId() {
		return _taskId;
	}

	public void setTaskId(UUID taskId) {
		_taskId = taskId;
	}

	public TaskData getTaskData() {
		return _taskData;
	}

	public void setTaskData(TaskData taskData) {
		_taskData = taskData;
	}

	public UUID getMessageId() {
		return _messageId;
	}

	public void setMessageId(UUID messageId) {
		_messageId = messageId;
	}
 
	public TaskMessage() {
		super(MappingName);
	}
	
	@Override
	public Object getProperty(int propertyIndex) {
		// SentAt has no default and toString() is called on it, so it must be set before sending.
		// Both ids are written through UUIDUtility.convertToString.
		switch (propertyIndex) {
			case _messageNameIndex:
				return _messageName;
			case _sentAtIndex:
				return _sentAt.toString();
			case _taskDataIndex:
				return _taskData;
			case _taskIdIndex:
				return UUIDUtility.convertToString(_taskId);
			case _messageIdIndex:
				return UUIDUtility.convertToString(_messageId);
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1,
			PropertyInfo info) {
		switch (propertyIndex) {
			case _messageNameIndex:
				// Every slot sets the task queue namespace, so all five child elements are
				// declared in it. TaskInfo and TaskUpdateInfo leave info.namespace untouched.
				info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
				info.name = _messageNamePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _sentAtIndex:
				info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
				info.name = _sentAtPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _taskDataIndex:
				info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
				info.name = _taskDataPropertyName;
				info.type = TaskData.class;
				break;
			case _taskIdIndex:
				info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
				info.name = _taskIdPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _messageIdIndex:
				info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
				info.name = _messageIdPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int propertyIndex, Object value) {
		switch (propertyIndex) {
			case _messageNameIndex:
				_messageName = (String)value;
				break;
			case _sentAtIndex:
				// Expects text that Joda's DateTime.parse accepts, such as the ISO 8601 form that
				// getProperty writes.
				_sentAt = DateTime.parse((String)value);
				break;
			case _taskDataIndex:
				_taskData = (TaskData)value;
				break;
			case _taskIdIndex:
				// A null value becomes UUIDUtility.Empty, so a missing id leaves a non-null UUID
				// instead of failing in UUID.fromString. A non-null string is still parsed and
				// throws if malformed.
				_taskId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
				break;
			case _messageIdIndex:
				_messageId = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
