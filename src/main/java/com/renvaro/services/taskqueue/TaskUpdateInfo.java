/*
 * Carries one task update from the service as six numbered slots, using the same conversions as
 * TaskInfo. The index constants drive getPropertyInfo, getProperty and setProperty. Unlike
 * TaskInfo, this class passes both a namespace and an element name to its base class. It exposes
 * both constants publicly so TaskUpdateInfoCollection can describe its items with the same values.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class TaskUpdateInfo extends WcfSoapObject {

	/**
	 * Covers indexes 0 to 5; each needs a case in all three switch methods.
	 */
	private static final int _count = 6;

	/**
	 * Public so TaskUpdateInfoCollection can name its items with the same element name and
	 * namespace.
	 */
	public static final String MappingName = "TaskUpdateInfo";
	public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
	
	/**
	 * Slots follow the property names in alphabetical order: CreatedAt 0, FormTypeId 1, Id 2,
	 * Status 3, TaskData 4, UserName 5. The numbers differ from TaskInfo's; for example, UserName
	 * is 6 there.
	 */
	private static final int _idIndex = 2;
	private static final String _idPropertyName = "Id";
	private UUID _id;
	public UUID getId() { return _id; }
	public void setId(UUID id) { _id = id; }

	private static final int _userNameIndex = 5;
	private static final String _userNamePropertyName = "UserName";
	private String _userName;
	public String getUserName() { return _userName; }
	public void setUserName(String userName) { _userName = userName; }

	private static final int _statusIndex = 3;
	private static final String _statusPropertyName = "Status";
	/**
	 * Starts as New so getProperty can call name() on a fresh instance.
	 */
	private TaskUpdateStatus _status = TaskUpdateStatus.New;
	public TaskUpdateStatus getStatus() { return _status; }
	public void setStatus(TaskUpdateStatus status) { _status = status; }

	private static final int _formTypeIdIndex = 1;
	private static final String _formTypeIdPropertyName = "FormTypeId";
	private UUID _formTypeId;
	public UUID getFormTypeId() { return _formTypeId; }
	public void setFormTypeId(UUID formTypeId) { _formTypeId = formTypeId; }

	private static final int _createdAtIndex = 0;
	private static final String _createdAtPropertyName = "CreatedAt";
	private DateTime _createdAt;
	public DateTime getCreatedAt() { return _createdAt; }
	public void setCreatedAt(DateTime createdAt) { _createdAt = createdAt; }

	private static final int _taskDataIndex = 4;
	private static final String _taskDataPropertyName = "TaskData";
	private TaskData _taskData;
	public TaskData getTaskData() { return _taskData; }
	public void setTaskData(TaskData taskData) { _taskData = taskData; }

	/**
	 * Unlike TaskInfo, this passes the namespace along with the element name.
	 */
	public TaskUpdateInfo() {
		super(Namespace, MappingName);

	}

	@Override
	public Object getProperty(int propertyIndex) {
		// Same conversions as TaskInfo. CreatedAt must be set before reading, since toString() is
		// called on it.
		switch (propertyIndex) {
			case _idIndex:
				return UUIDUtility.convertToString(_id);
				
			case _userNameIndex:
				return _userName;
				
			case _statusIndex:
				return _status.name();
				
			case _formTypeIdIndex:
				return UUIDUtility.convertToString(_formTypeId);
				
			case _createdAtIndex:
				return _createdAt.toString();
				
			case _taskDataIndex:
				return _taskData;
				
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		// Each slot except TaskData is typed as a string, and no per-slot namespace is set.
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
				
			case _createdAtIndex:
				info.name = _createdAtPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
				
			case _taskDataIndex:
				info.name = _taskDataPropertyName;
				info.type = TaskData.class;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int propertyIndex, Object value) {
		// Parses strings back into typed fields. TaskUpdateStatus.valueOf needs an exact constant
		// name, and a malformed UUID or date string throws.
		switch (propertyIndex) {
			case _idIndex:
				_id = UUID.fromString((String)value);
				break;
				
			case _userNameIndex:
				_userName = (String)value;
				break;
				
			case _statusIndex:
				_status = TaskUpdateStatus.valueOf((String)value);
				break;
				
			case _formTypeIdIndex:
				_formTypeId = UUID.fromString((String)value);
				break;
				
			case _createdAtIndex:
				_createdAt = DateTime.parse((String)value);
				break;
				
			case _taskDataIndex:
				_taskData = (TaskData)value;
				break;
				
			default:
				throw new IndexOutOfBoundsException();
		}
	}

}
