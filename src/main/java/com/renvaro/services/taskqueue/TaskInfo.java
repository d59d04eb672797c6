/*
 * Carries one task record to and from the task queue service as nine numbered slots. Each index
 * constant ties the three switch methods together: getPropertyInfo gives a slot its element name
 * and type, getProperty turns the field into its wire form, and setProperty parses a received
 * value back. UUIDs, the status and the creation time travel as strings, while TaskData travels as
 * a nested object. The public getters and setters work on the typed fields directly and never
 * touch the wire form.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class TaskInfo extends WcfSoapObject {

	/**
	 * Must equal the number of slots (nine, indexes 0 to 8), and every index below it needs a case
	 * in all three switch methods, or IndexOutOfBoundsException is thrown for it.
	 */
	private static final int _count = 9;
	/**
	 * Element name handed to the base constructor; unlike TaskUpdateInfo, no namespace is passed
	 * with it.
	 */
	private static final String MappingName = "TaskInfo";
	
	/**
	 * The index constants, not the order of the declarations, fix slot positions: slots 0 to 6 run
	 * CreatedAt, FormTypeId, Id, LastMessageSent, Status, TaskData, UserName, then OwnerId is 7
	 * and SourceServiceName 8.
	 */
	private static final int _idIndex = 2;
	private static final String _idPropertyName = "Id";
	private UUID _id;
	public UUID getId() { return _id; }
	public void setId(UUID id) { _id = id; }

	private static final int _userNameIndex = 6;
	private static final String _userNamePropertyName = "UserName";
	private String _userName;
	public String getUserName() { return _userName; }
	public void setUserName(String userName) { _userName = userName; }

	private static final int _statusIndex = 4;
	private static final String _statusPropertyName = "Status";
	/**
	 * Starts as New so getProperty can call name() on a fresh instance; after setStatus(null),
	 * reading this slot throws NullPointerException.
	 */
	private TaskStatus _status = TaskStatus.New;
	public TaskStatus getStatus() { return _status; }
	public void setStatus(TaskStatus status) { _status = status; }

	private static final int _formTypeIdIndex = 1;
	private static final String _formTypeIdPropertyName = "FormTypeId";
	private UUID _formTypeId;
	public UUID getFormTypeId() { return _formTypeId; }
	public void setFormTypeId(UUID formTypeId) { _formTypeId = formTypeId; }

	private static final int _ownerIdIndex = 7;
	private static final String _ownerIdPropertyName = "OwnerId";
	private UUID _ownerId;
	public UUID getOwnerId() { return _ownerId; }
	public void setOwnerId(UUID ownerId) { _ownerId = ownerId; }

	private static final int _createdAtIndex = 0;
	private static final String _createdAtPropertyName = "CreatedAt";
	/**
	 * Has no default, and getProperty calls toString() on it, so it must be set before this object
	 * is read for sending.
	 */
	private DateTime _createdAt;
	public DateTime getCreatedAt() { return _createdAt; }
	public void setCreatedAt(DateTime createdAt) { _createdAt = createdAt; }

	private static final int _taskDataIndex = 5;
	private static final String _taskDataPropertyName = "TaskData";
	private TaskData _taskData;
	public TaskData getTaskData() { return _taskData; }
	public void setTaskData(TaskData taskData) { _taskData = taskData; }

	private static final int _lastMessageSentIndex = 3;
	private static final String _lastMessageSentPropertyName = "LastMessageSent";
	private String _lastMessageSent;
	public String getLastMessageSent() { return _lastMessageSent; }
	public void setLastMessageSent(String lastMessageSent) { _lastMessageSent = lastMessageSent; }

	private static final int _sourceServiceNameIndex = 8;
	private static final String _sourceServiceNamePropertyName = "SourceServiceName";
	private String _sourceServiceName;
	public String getSourceServiceName() { return _sourceServiceName; }
	public void setSourceServiceName(String sourceServiceName) { _sourceServiceName = sourceServiceName; }

	public TaskInfo() {
		super(MappingName);

	}

	@Override
	public Object getProperty(int propertyIndex) {
		// Builds the wire value of one slot. UUIDs go through UUIDUtility.convertToString, the
		// status becomes its constant name (Requested gives "Requested"), CreatedAt becomes Joda's
		// ISO 8601 text, and TaskData is returned as the object itself.
		switch (propertyIndex) {
			case _idIndex:
				return UUIDUtility.convertToString(_id);
				
			case _userNameIndex:
				return _userName;
				
			case _statusIndex:
				return _status.name();
				
			case _formTypeIdIndex:
				return UUIDUtility.convertToString(_formTypeId);
				
			case _ownerIdIndex:
				return UUIDUtility.convertToString(_ownerId);
				
			case _createdAtIndex:
				return _createdAt.toString();
				
			case _taskDataIndex:
				return _taskData;
				
			case _lastMessageSentIndex:
				return _lastMessageSent;
				
			case _sourceServiceNameIndex:
				return _sourceServiceName;
				
		}
		// Reached only for an index with no case, such as -1 or 9.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		// Each slot except TaskData is typed as a string, matching the strings getProperty
		// returns. TaskData is typed with its own class so it is written as a nested object. No
		// namespace is set here, unlike TaskMessage.
		switch (propertyIndex) {
			case _idIndex:
				info.name = _idPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _userNameIndex:
				info.name = _userNamePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _statusIndex:
				info.name = _statusPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _formTypeIdIndex:
				info.name = _formTypeIdPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _ownerIdIndex:
				info.name = _ownerIdPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _createdAtIndex:
				info.name = _createdAtPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _taskDataIndex:
				info.name = _taskDataPropertyName;
				info.type = TaskData.class;
				break;
				
			case _lastMessageSentIndex:
				info.name = _lastMessageSentPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _sourceServiceNameIndex:
				info.name = _sourceServiceNamePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int propertyIndex, Object value) {
		// Reverses getProperty by parsing strings back into UUID, TaskStatus and DateTime values.
		// A malformed string makes the parse throw, and TaskStatus.valueOf needs an exact,
		// case-sensitive constant name such as "Abandoned".
		switch (propertyIndex) {
			case _idIndex:
				// Unlike TaskMessage's id slots, a null value is not replaced with
				// UUIDUtility.Empty before parsing.
				_id = UUID.fromString((String)value);
				break;
				
			case _userNameIndex:
				_userName = (String)value;
				break;
				
			case _statusIndex:
				_status = TaskStatus.valueOf((String)value);
				break;
				
			case _formTypeIdIndex:
				_formTypeId = UUID.fromString((String)value);
				break;
				
			case _ownerIdIndex:
				_ownerId = UUID.fromString((String)value);
				break;
				
			case _createdAtIndex:
				_createdAt = DateTime.parse((String)value);
				break;
				
			case _taskDataIndex:
				_taskData = (TaskData)value;
				break;
				
			case _lastMessageSentIndex:
				_lastMessageSent = (String)value;
				break;
				
			case _sourceServiceNameIndex:
				_sourceServiceName = (String)value;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
