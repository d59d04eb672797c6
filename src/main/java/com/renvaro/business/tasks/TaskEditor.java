/*
 * Wraps a Task and passes each call straight through to it, so code holding an editor, such as
 * ITaskStorage.loadTask, can fill in ids, user details, timestamps, flags, navigation history and
 * status. It keeps no state besides the wrapped task.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;

public class TaskEditor {

	private Task task;

	public TaskEditor(Task task) {
		this.task = task;
	}

	public Task getTask() {
		return task;
	}

	/**
	 * Forwards to Task.setStatusInternal and declares no checked exception, unlike setStatus
	 * below, which goes through setStatusViaEditor and can throw FailedToSaveTaskException.
	 */
	public void setStatusInternal(TaskStatus status) {
		task.setStatusInternal(status);
	}

	public void setTaskQueueId(UUID value) {
		task.setTaskQueueId(value);
	}

	public void setFormTypeId(UUID value) {
		task.setFormTypeId(value);
	}

	public void setUserName(String value) {
		task.setUserName(value);
	}

	public void setUserDisplayName(String value) {
		task.setUserDisplayName(value);
	}

	public void setName(String value) {
		task.setName(value);
	}

	public void setCreatedAt(DateTime value) {
		task.setCreatedAt(value);
	}

	public void setScheduled(boolean value) {
		task.setScheduled(value);
	}

	public void setMandatory(boolean value) {
		task.setMandatory(value);
	}

	public void setStatus(TaskStatus status) throws FailedToSaveTaskException {
		task.setStatusViaEditor(status);
	}

	/**
	 * Any FailedToStoreNavigationHistoryException raised by the task propagates to the caller.
	 */
	public void setNavigationHistory(INavigationHistory value)
			throws FailedToStoreNavigationHistoryException {
		task.setNavigationHistory(value);
	}

	public ArrayList<TaskFlag> getFlags() {
		return task.getFlags();
	}
}
