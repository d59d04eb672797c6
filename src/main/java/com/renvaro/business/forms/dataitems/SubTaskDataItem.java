/*
 * Holds a sub-task's status text and optional UUID task id. CompoundTaskDataItem calls the value
 * hooks, which store these as attributes of the Value element in XML and as keys of the nested
 * value object in JSON. The XML and JSON loaders treat empty input differently, as noted below.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Represents a task from a task data item.
 *
 */
public class SubTaskDataItem extends CompoundTaskDataItem {

	/**
	 * Gets the sub-task status.
	 *
	 * @return The status.
	 */
	public String getStatus()
	{
		return _status;
	}

	/**
	 * Sets the sub-task status.
	 *
	 * @param value The status.
	 */
	public void setStatus(String value)
	{
		_status = value;
	}

	private String _status;
	private static final String _statusAttributeName = "status";

	/**
	 * Gets the sub-task identifier.
	 *
	 * @return The task ID.
	 */
	public java.util.UUID getTaskId()
	{
		return _taskId;
	}

	/**
	 * Sets the sub-task identifier.
	 *
	 * @param value The task ID.
	 */
	public void setTaskId(java.util.UUID value)
	{
		_taskId = value;
	}

	private java.util.UUID _taskId;

	private static final String _taskIdAttributeName = "taskId";


	@Override
	public String toString() {
        // Without a task id the text ends at the status; otherwise the id is appended in
        // parentheses.
        if (_taskId == null) {
            return String.format("%1$s [%2$s]: %3$s", getName(), getTypeName(), getStatus());
        }
		return String.format("%1$s [%2$s]: %3$s (%4$s)", getName(), getTypeName(), getStatus(), _taskId.toString());
	}

    @Override
    protected void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("status", _status);
        // A null id is passed to put as null, so no taskId key is left in the object.
        jsonObject.put("taskId", _taskId == null ? null : _taskId.toString());
    }

    @Override
    protected void loadValuesFromJson(JSONObject jsonObject) throws JSONException {
        String taskIdValue = null;
        String statusValue = null;

        if(jsonObject.isNull("status")) {
            statusValue = null;
        } else {
            statusValue = jsonObject.optString("status");
        }

        if(jsonObject.isNull("taskId")) {
            taskIdValue = null;
        } else {
            taskIdValue = jsonObject.optString("taskId");
        }

        // In JSON the status is always overwritten, even with null, unlike the XML loader.
        _status = statusValue;

        // UUID.fromString throws IllegalArgumentException on malformed text; an empty or missing
        // id leaves the existing _taskId.
        if (!StringUtility.isNullOrEmpty(taskIdValue)) {
            setTaskId(java.util.UUID.fromString(taskIdValue));
        }
    }

    @Override
    public String getDisplayValue()
    {
        // Returns the raw status, which can be null.
        return this.getStatus();
    }

    @Override
    protected void loadValuesFromXml(Element valueElement) {
        String statusValue = valueElement.getAttribute(_statusAttributeName);
        String taskIdValue = valueElement.getAttribute(_taskIdAttributeName);

        // An empty status attribute keeps the previous status.
        if (!StringUtility.isNullOrEmpty(statusValue))
        {
            this.setStatus(statusValue);
        }

        // In XML an empty taskId clears the id to null, whereas the JSON loader keeps it.
        if (!StringUtility.isNullOrEmpty(taskIdValue))
        {
            this.setTaskId(java.util.UUID.fromString(taskIdValue));
        }
        else
        {
            this.setTaskId(null);
        }
    }

    @Override
    protected void saveValuesToXml(Element valueElement) {
        // Null values become empty attributes, which loadValuesFromXml reads back as absent.
        valueElement.setAttribute(_statusAttributeName, this.getStatus() != null ? this.getStatus() : "");
        valueElement.setAttribute(_taskIdAttributeName, this.getTaskId() != null ? this.getTaskId().toString() : "");
    }

    @Override
    public String getTypeName() {
        return "task";
    }
}
