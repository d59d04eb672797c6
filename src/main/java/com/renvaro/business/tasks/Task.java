/*
 * Models one form task that is persisted as an encrypted file named after its queue id, and tracks
 * the tree of working tasks (a root plus nested subtasks) used to fill it in. A task is built in
 * one of three ways: from a queue update whose XML seeds the root working task, from an existing
 * file that the storage handler parses through a TaskEditor, or from a form id plus optional JSON
 * for an unscheduled task. Each of the two creating constructors ends with a full save. Later
 * status and name changes rewrite only one property in the stored file. One working task at a time
 * is current; subtask creation, opening and completion move that pointer and notify
 * working-task-changed listeners. Status changes notify property-changed listeners, and the task
 * registers itself for completion of its working tasks so that it can mark itself Complete.
 */
package com.renvaro.business.tasks;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.FormManager;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.ITaskEnvironment;
import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToCreateTaskException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToOpenTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.business.tasks.exceptions.TaskDeletedException;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class Task implements INotifyPropertyChanged, TaskCompletedEventListener
{

    /**
     * Property key passed to the storage handler when only the status value inside the stored file
     * is rewritten.
     */
    private static final String PROPERTY_NAME_STATUS = "status";
	public static final String TaskFileExtension = "task";
	public static final String CompletionEventName = "TaskComplete";
    public static final String DeliveredEventName = "TaskDelivered";    
	
    /**
     * Notified by abandon() only when an in-progress task moves to Abandoned; the event carries
     * this task as both source and data.
     */
    private TaskAbandonedEventSupport _abandonedListeners = new TaskAbandonedEventSupport();
    private NotifyPropertyChangedListenerSupport _propertyChangeListeners = new NotifyPropertyChangedListenerSupport();

    /**
     * Identifies the task and also names its file, so changing it after a save points
     * getTaskFilePath at a different file.
     */
    private UUID _taskQueueId;
    private UUID _formTypeId;
    private TaskStatus _status = TaskStatus.New;
    /**
     * Returned directly by getFlags, so callers share and can change this list.
     */
    private ArrayList<TaskFlag> _flags = new ArrayList<>();
    private INavigationHistory _navigationHistory;
    private String _name;
    private String _userName;
    private String _userDisplayName;
    private String _formTypeName;
    /**
     * Flattened depth-first list of the root working task and all its subtasks, with the root
     * first; used for lookups by id and for deletion.
     */
    private List<WorkingTask> _workingTasks = new ArrayList<>();
    /**
     * The working task currently being edited; it starts as the root and is moved by
     * createSubTask, openTask, completeSubTask and setWorkingTaskId.
     */
    private WorkingTask _workingTask;
    /**
     * Id of the subtask most recently finished through completeSubTask; it stays null until that
     * happens.
     */
    private UUID _completedSubTaskId;
    private WorkingTaskChangedEventListenerSupport _workingTaskChangedListeners = new WorkingTaskChangedEventListenerSupport();

    private DateTime _createdAt;
    private boolean _isScheduled, _isMandatory;
	
	/**
	 * Builds a scheduled, non-mandatory task from a queue update and saves it at once. The user
	 * name comes from the update, but the display name comes from the currently signed-in
	 * credentials, so construction fails with no signed-in user. Every checked failure, including
	 * the save, is rethrown as FailedToLoadTaskException with the cause attached.
	 */
	public Task(TaskUpdateInfo updateInfo) throws FailedToLoadTaskException
	{
        try
        {
            EventLog.addLogEntry(LogSeverity.Trace, "Creating new task");

            _taskQueueId = updateInfo.getId();
            _formTypeId = updateInfo.getFormTypeId();

            // Sets the status in memory and fires a change event without touching the file,
            // because no file exists yet.
            setStatusInternal(TaskStatus.New);

            _createdAt = updateInfo.getCreatedAt();
            _isScheduled = true;
            _isMandatory = false;

            _userName = updateInfo.getUserName();
            NewUserCredentials userCredentials = NewAuthenticator.getInstance().getCurrentCredentials();
            if (userCredentials == null)
                throw new FailedToLoadTaskException("No credentials");
            _userDisplayName = userCredentials.getDisplayName();

            String xml = updateInfo.getTaskData().getTaskData();
            // The root working task is parsed from the update's XML, and this task listens for its
            // completion.
            _workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(this, xml);
            _workingTask.registerTaskCompletedListener(this);
            _workingTasks.add(_workingTask);
            // Adds every nested subtask that the XML already holds to _workingTasks, so later
            // lookups by id can find them.
            loadSubTasks(_workingTask);

            // With a known form definition the name is built from the working task's data;
            // otherwise a localised "not found" text that includes the form id is used, and the
            // form name comes from the working task instead.
            if (FormManager.getInstance().doesFormDefinitionExist(_formTypeId)) {
                _formTypeName = FormManager.getInstance().getFormName(_formTypeId);
                _name = _workingTask.buildTaskName();
            } else {
                _formTypeName = _workingTask.getFormTypeName();
                _name = ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, getFormTypeId());
            }

            for (TaskFlag taskFlag : _workingTask.getFlags()) {
                addFlag(taskFlag);
            }

            // Writes the whole task to its encrypted file; this runs only after the working tasks,
            // name and flags are in place, so they are all serialised.
            save();
        } catch (FailedToSaveTaskException exSaveTask) {
            throw new FailedToLoadTaskException(exSaveTask.getMessage(), exSaveTask);
        } catch (UnknownFormException exUnknownForm) {
            throw new FailedToLoadTaskException(exUnknownForm.getMessage(), exUnknownForm);
        } catch (XmlPullParserException exXmlPullParser) {
            throw new FailedToLoadTaskException(exXmlPullParser.getMessage(), exXmlPullParser);
        } catch (IOException exIO) {
            throw new FailedToLoadTaskException(exIO.getMessage(), exIO);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToLoadTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        }
	}
	
	/**
	 * Restores a task from its encrypted file. Decryption, parsing and credential failures are
	 * each wrapped in FailedToLoadTaskException.
	 */
	public Task(File taskFile) throws FailedToLoadTaskException
	{
        try
        {
            String contents = EncryptedDataSerialiser.load(taskFile);
            load(contents);
        } catch (IOException exIO) {
            throw new FailedToLoadTaskException(exIO.getMessage(), exIO);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToLoadTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (JSONException exJson) {
            throw new FailedToLoadTaskException(exJson.getMessage(), exJson);
        } catch (UnknownFormException exUnknownForm) {
            throw new FailedToLoadTaskException(exUnknownForm.getMessage(), exUnknownForm);
        } catch (XmlPullParserException exXmlPullParser) {
            throw new FailedToLoadTaskException(exXmlPullParser.getMessage(), exXmlPullParser);
        } catch (AuthenticationException exAuthentication) {
            throw new FailedToLoadTaskException(exAuthentication.getMessage(), exAuthentication);
        }
	}

	/**
	 * Creates an unscheduled task (_isScheduled keeps its false default) with a fresh random queue
	 * id and a localised "unscheduled" name. Its root working task is seeded from a TaskWithData
	 * built from this task's fields, with taskData merged over them when it is not null. When no
	 * user is signed in, the task falls back to "anonymous" only if the authenticator allows
	 * anonymous tasks; otherwise it fails.
	 */
	public Task(UUID formId, boolean isMandatory, JSONObject taskData) throws FailedToLoadTaskException {
        try {
            _taskQueueId = UUID.randomUUID();
            _formTypeId = formId;

            setStatusInternal(TaskStatus.New);

            _createdAt = DateTime.now();
            // _name must be non-empty before getFormTypeName is called below, because that getter
            // builds a name from _workingTask when _name is empty, and _workingTask is still null
            // at that point.
            _name = ApplicationBase.getGlobalContext().getString(R.string.business_unscheduled_task);
            _isMandatory = isMandatory;

            NewUserCredentials userCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

            if (userCredentials == null && NewAuthenticator.getInstance().isAnonymousTaskAllowed()) {
                _userName = "anonymous";
                _userDisplayName = "anonymous";
            } else {
                if (userCredentials == null)
                    throw new FailedToLoadTaskException("No credentials");

                _userName = userCredentials.getUserName();
                _userDisplayName = userCredentials.getDisplayName();
            }

            TaskWithData taskWithData = new TaskWithData();

            // The new root working task gets its own random id, separate from _taskQueueId.
            taskWithData.setId(UUID.randomUUID());
            taskWithData.setUserName(this.getUserName());
            taskWithData.setUserDisplayName(this.getUserDisplayName());
            taskWithData.setFormTypeId(this.getFormTypeId());
            taskWithData.setFormTypeName(this.getFormTypeName());
            taskWithData.setIsScheduled(this.getIsScheduled());
            taskWithData.setMandatory(this.getIsMandatory());
            taskWithData.setCreatedAt(this.getCreatedAt());

            if (taskData != null) {
                taskWithData.updateFromJson(taskData);
            }

            // The data is serialised through the storage handler and then parsed back by the
            // working task factory to create the root working task.
            String taskDataString = this.getStorageHandler().saveAsString(taskWithData);
            _workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(this, taskDataString);
            _workingTask.registerTaskCompletedListener(this);
            _workingTasks.add(this._workingTask);

            save();
        } catch (FailedToSaveTaskException exSaveTask) {
            throw new FailedToLoadTaskException(exSaveTask.getMessage(), exSaveTask);
        } catch (IOException exIO) {
            throw new FailedToLoadTaskException(exIO.getMessage(), exIO);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToLoadTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (JSONException exJson) {
            throw new FailedToLoadTaskException(exJson.getMessage(), exJson);
        }
    }

	private ITaskStorage getStorageHandler() {
		return TaskManager.getTaskStorageHandler();
	}

	public void registerAbandonedListener(TaskAbandonedEventListener taskAbandonedEventListener) {
		_abandonedListeners.registerListener(taskAbandonedEventListener);
	}
	
	public void unregisterAbandonedListener(TaskAbandonedEventListener taskAbandonedEventListener) {
		_abandonedListeners.unregisterListener(taskAbandonedEventListener);
	}

    public void registerWorkingTaskChangedEventListener(
            WorkingTaskChangedEventListener workingTaskChangedEventListener) {
        _workingTaskChangedListeners.registerListener(workingTaskChangedEventListener);
    }

    public void unregisterWorkingTaskChangedEventListener(
            WorkingTaskChangedEventListener workingTaskChangedEventListener) {
        _workingTaskChangedListeners.unregisterListener(workingTaskChangedEventListener);
    }

    /**
     * Serialises the entire task through the storage handler and overwrites the encrypted file;
     * compare savePropertyValueToFile, which changes one value.
     */
    private void save() throws FailedToSaveTaskException, IOException, GeneralSecurityException {
        EventLog.addLogEntry(LogSeverity.Trace, String.format("Saving task %1$s of type %2$s", _name, _formTypeId.toString()));
        String taskXml = getStorageHandler().saveAsString(this);
        EncryptedDataSerialiser.save(taskXml, getTaskFilePath());
    }

    /**
     * The storage handler fills this task's fields through a TaskEditor before the root working
     * task is created. The factory call with only this task has no data argument, so it relies on
     * those restored fields. A name is built only when the file had none.
     */
    private void load(String contents)
            throws FailedToLoadTaskException, JSONException, IOException, GeneralSecurityException,
                UnknownFormException, XmlPullParserException, AuthenticationException {
        getStorageHandler().loadTask(this.getEditor(), contents);

        _workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(this);
        _workingTask.registerTaskCompletedListener(this);
        _workingTasks.add(_workingTask);

        loadSubTasks(_workingTask);

        if (StringUtility.isNullOrEmpty(_name))
            _name = doesFormDefinitionExist() ? _workingTask.buildTaskName() : ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, getFormTypeId());
    }

	/**
	 * Recursive pre-order walk: for a root A with children B (which has child D) and C, the list
	 * after A becomes A, B, D, C.
	 */
	private void loadSubTasks(WorkingTask workingTask) {
        List<WorkingTask> subTasks = workingTask.getSubTasks();
        for (WorkingTask subTask : subTasks) {
            _workingTasks.add(subTask);
            loadSubTasks(subTask);
        }
    }


	/**
	 * Runs when a registered working task reports completion. The task first stops listening to
	 * all of its working tasks so that a second completion does not re-enter, then persists
	 * Complete. A failed save is only logged, so the in-memory status may stay at its earlier
	 * value.
	 */
	@Override
	public void onTaskCompleted(EventObject event) {
        try {
		for (WorkingTask task : _workingTasks) {
			task.unregisterTaskCompletedListener(this);
		}

            setStatus(TaskStatus.Complete);
        } catch (FailedToSaveTaskException exSave) {
            EventLog.logException(exSave, "Unable to set task status to complete.");
        }
	}

	public void addFlag(TaskFlag item) {
		_flags.add(item);
    }

	/**
	 * Derives the file name from the queue id, with its extension changed to TaskFileExtension.
	 */
	public String getTaskFileName() {
		return FileUtility.changeExtension(_taskQueueId.toString(), TaskFileExtension);
		}

	/**
	 * The directory is chosen by TaskManager for this task, so the path depends on whatever that
	 * lookup uses.
	 */
	public File getTaskFilePath() {
        return new File(TaskManager.getTasksDirectory(this), getTaskFileName());
	}

	/**
	 * In-memory only: it does not check for deletion, does not write the file and always fires the
	 * event, even when the status is unchanged.
	 */
	protected void setStatusInternal(TaskStatus status) {
		_status = status;
		onPropertyChanged("Status");
	}

	private void saveStatusToFile(TaskStatus value) throws FailedToSaveTaskException {
		savePropertyValueToFile(PROPERTY_NAME_STATUS, value.name());
	}

	/**
	 * Read-modify-write of a single property: decrypt the current file, let the storage handler
	 * replace one value in the text, then encrypt and write it back. The file must already exist,
	 * so this works only after a save. Every failure surfaces as FailedToSaveTaskException.
	 */
	private void savePropertyValueToFile(String propertyName, String propertyValue) throws FailedToSaveTaskException {
		try {
			File taskFilePath = getTaskFilePath();
			String contents = EncryptedDataSerialiser.load(taskFilePath);

			String modifiedContents = getStorageHandler().replacePropertyValueForTask(contents, propertyName, propertyValue);

			EncryptedDataSerialiser.save(modifiedContents, taskFilePath);
        } catch (FailedToSaveTaskException exSaveTask) {
            throw new FailedToSaveTaskException(exSaveTask.getMessage(), exSaveTask);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToSaveTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (IOException exIO) {
            throw new FailedToSaveTaskException(exIO.getMessage(), exIO);
        } catch (AuthenticationException exAuthentication) {
            throw new FailedToSaveTaskException(exAuthentication.getMessage(), exAuthentication);
		}
	}

	public UUID getTaskQueueId() {
		return _taskQueueId;
	}

	public String getName() {
		return _name;
	}

	public String getUserName() {
		return _userName;
	}

	public String getUserDisplayName() {
		return _userDisplayName;
		}

	public UUID getFormTypeId() {
		return _formTypeId;
		}

	/**
	 * Permission is checked by form name, so it depends on getFormTypeName resolving one.
	 */
	public boolean doesUserHaveFormPermission(){
		return FormManager.getInstance().hasPermission(getFormTypeName());
	}

	public boolean doesFormDefinitionExist() {
		return FormManager.getInstance().doesFormDefinitionExist(_formTypeId);
	}

	/**
	 * Resolves the form name lazily when it was never set. If the definition lookup fails, the
	 * name stays null and is returned as null; a null name is retried on the next call. While
	 * resolving, it also builds _name from the working task if the name is empty. Any I/O, parse
	 * or unknown-form failure is logged as a warning and not thrown.
	 */
	public String getFormTypeName() {
		try{
			if (_formTypeName == null) {
				if (FormManager.getInstance().doesFormDefinitionExist(_formTypeId)) {
					try {
						_formTypeName = FormManager.getInstance().getFormName(_formTypeId);
					} catch (UnknownFormException exUnknownForm) {
					}
				}
				if (StringUtility.isNullOrEmpty(_name))
					_name = _workingTask.buildTaskName();
			}
        } catch (IOException exIO) {
            EventLog.logException(LogSeverity.Warning, exIO);
        } catch (XmlPullParserException exXmlPullParser) {
            EventLog.logException(LogSeverity.Warning, exXmlPullParser);
        } catch (UnknownFormException exUnknownForm) {
			EventLog.logException(LogSeverity.Warning, exUnknownForm);
		}
		return _formTypeName;
        }

	public TaskStatus getStatus() {
		return _status;
		}

	/**
	 * Rejects deleted tasks, then writes the value to the file before comparing it with the
	 * current one. The file write therefore happens even when the status is unchanged, but the
	 * event fires only on a real change. If the write throws, the in-memory status is left as it
	 * was.
	 */
	private void setStatus(TaskStatus value) throws FailedToSaveTaskException {
		if (this.getIsDeleted())
			throw new TaskDeletedException("The task has been deleted");

		saveStatusToFile(value);
		if (_status == value)
			return;
		_status = value;
		onPropertyChanged("Status");
		}

	public boolean getIsScheduled() {
        return _isScheduled;
	}

	public boolean getIsMandatory() {
		return _isMandatory;
		}

	public DateTime getCreatedAt() {
		return _createdAt;
	}

	/**
	 * Creates an empty history through the storage handler on first access and keeps it in memory;
	 * it is not written to storage here.
	 */
	public INavigationHistory getNavigationHistory() {
		if (_navigationHistory == null)
			_navigationHistory = this.getStorageHandler().createEmptyNavigationHistory();
		return _navigationHistory;
	}	

	/**
	 * Returns a new environment object on each call; nothing is cached.
	 */
	public ITaskEnvironment getEnvironment() {
		return new TaskEnvironment();
	}

	/**
	 * Builds the same initial TaskWithData as the form-id constructor, but serialises it to XML
	 * instead of going through the storage handler.
	 */
	@SuppressWarnings("unused")
    private String createInitialTaskDataXml() {
        TaskWithData taskWithData = new TaskWithData();

        taskWithData.setId(UUID.randomUUID());
        taskWithData.setUserName(this.getUserName());
        taskWithData.setUserDisplayName(this.getUserDisplayName());
        taskWithData.setFormTypeId(this.getFormTypeId());
        taskWithData.setFormTypeName(this.getFormTypeName());
        taskWithData.setIsScheduled(this.getIsScheduled());
        taskWithData.setMandatory(this.getIsMandatory());
        taskWithData.setCreatedAt(this.getCreatedAt());

        return taskWithData.saveToXmlString();
        }

	public ArrayList<TaskFlag> getFlags() {
		return _flags;
		}

	/**
	 * Persists InProgress through setStatus, so it fails on a deleted task or when the file cannot
	 * be rewritten.
	 */
	public void start() throws FailedToSaveTaskException {
        setStatus(TaskStatus.InProgress);
    }

	/**
	 * Rejects tasks that are already complete or deleted, persists the intermediate Completing
	 * status, then asks the current working task to complete. Complete itself is set later by
	 * onTaskCompleted, when a registered working task reports completion.
	 */
	public void complete() throws FailedToSaveTaskException {
        try {
            if (this.getIsComplete())
                throw new IllegalStateException("The task is already complete");

            if (this.getIsDeleted())
                throw new TaskDeletedException("The task has been deleted");

            setStatus(TaskStatus.Completing);

            _workingTask.complete();
        } catch (UnknownFormException exUnknownForm) {
            throw new FailedToSaveTaskException(exUnknownForm.getMessage(), exUnknownForm);
        } catch (XmlPullParserException exXmlPullParser) {
            throw new FailedToSaveTaskException(exXmlPullParser.getMessage(), exXmlPullParser);
        } catch (IOException exIO) {
            throw new FailedToSaveTaskException(exIO.getMessage(), exIO);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToSaveTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (AuthenticationException exAuthentication) {
            throw new FailedToSaveTaskException(exAuthentication.getMessage(), exAuthentication);
        }
    }

	/**
	 * Returns the task to InProgress and rolls back the working task. It then registers for
	 * completion again, because onTaskCompleted removed this listener from every working task. A
	 * save failure is rethrown unchecked.
	 */
	public void rollbackComplete() {
		try {
			setStatus(TaskStatus.InProgress);
			_workingTask.rollbackComplete();
			_workingTask.registerTaskCompletedListener(this);
		} catch (FailedToSaveTaskException exceptionSave) {
			throw new RuntimeException(exceptionSave);
		}
	}	

	/**
	 * The name is set in memory before the file write, so a failed write leaves the new name in
	 * memory but not on disk.
	 */
	public void updateName() throws FailedToSaveTaskException, UnknownFormException, XmlPullParserException, IOException {
		_name = _workingTask.buildTaskName();
        savePropertyValueToFile("name", _name);
	}

	/**
	 * Guards every caller from editing a deleted task by throwing TaskDeletedException.
	 */
	public WorkingTask getWorkingTask() {
        if (getIsDeleted()) {
            throw new TaskDeletedException("The task has been deleted");
        }
        return _workingTask;
    }

	/**
	 * A task may be deleted when it has not started, is abandoned or complete, or is both
	 * unscheduled and not mandatory. For example, a started, scheduled task in progress returns
	 * false.
	 */
	public boolean canBeDeleted() {
		return !hasBeenStarted() || getIsAbandoned() || getIsComplete() || (!getIsScheduled() && !getIsMandatory());
	}	

	/**
	 * Removes the task file, deletes each working task, marks the status Deleted in memory only
	 * (the file is gone), and purges task resources. When deletion is not allowed, it throws
	 * IllegalStateException with a message that depends on whether the task is mandatory.
	 */
	public void delete() {
        if (canBeDeleted()) {
            EventLog.addLogEntry(LogSeverity.Information, "Deleting task " + this.getName());
            getTaskFilePath().delete();
            for (WorkingTask workingTask : _workingTasks) {
                EventLog.addLogEntry(LogSeverity.Information, "Deleting working task for form ID " + workingTask.getFormTypeId());
                workingTask.delete();
            }
            setStatusInternal(TaskStatus.Deleted);

            TaskResourceManager.Instance.purgeTaskResources();
        } else {
            if (getIsMandatory()) {
                throw new IllegalStateException("A mandatory task cannot be deleted");
            } else {
                throw new IllegalStateException("Only abandoned scheduled tasks can be deleted");
            }
        }
    }

	/**
	 * Has three outcomes: a started task that is in progress is persisted as Abandoned and
	 * listeners are told; a started task in any other state is left as it is; a task not yet
	 * started is deleted, which canBeDeleted always allows for it.
	 */
	public void abandon() throws FailedToSaveTaskException {
		if (hasBeenStarted()) {
			if (this.getIsInProgress()) {
				setStatus(TaskStatus.Abandoned);
				
				if (_abandonedListeners.hasListeners())
					_abandonedListeners.fireEvent(new DataEventObject(this, this));
			}
        } else {
            this.delete();
        }
	}

    /**
     * Refreshes data from a queue update only while the task has not started; after that, updates
     * are silently ignored so user work is not overwritten. It rebuilds the name and creation time
     * from the updated working task, then saves both the working task and this task.
     */
    public void update(TaskUpdateInfo updateInfo) throws FailedToSaveTaskException {
        try {
            if (!hasBeenStarted()) {
                String xml = updateInfo.getTaskData().getTaskData();
                _workingTask.update(xml);
                _name = doesFormDefinitionExist() ? _workingTask.buildTaskName() : ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, getFormTypeId());
                _createdAt = _workingTask.getCreatedAt();
                _workingTask.save();
                save();
            }
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToSaveTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (AuthenticationException exAuthentication) {
            throw new FailedToSaveTaskException(exAuthentication.getMessage(), exAuthentication);
        } catch (IOException exIO) {
            throw new FailedToSaveTaskException(exIO.getMessage(), exIO);
        } catch (UnknownFormException exUnknownForm) {
            throw new FailedToSaveTaskException(exUnknownForm.getMessage(), exUnknownForm);
        } catch (XmlPullParserException exXmlPullParser) {
            throw new FailedToSaveTaskException(exXmlPullParser.getMessage(), exXmlPullParser);
        } catch (FailedToLoadTaskException exLoad) {
            throw new FailedToSaveTaskException(exLoad.getMessage(), exLoad);
        }
    }

    /**
     * Recomputes the name after form definitions change and returns true only when the name
     * changed and was written. An unscheduled task with an empty name gets the "unscheduled" text
     * instead of a built name. The file is written before _name changes, so a failed write keeps
     * the old name. Any exception is printed and reported as false.
     */
    public boolean updateTaskAfterFormChange() {
        try {
            String name;

            if (doesFormDefinitionExist()) {
                name = _workingTask.buildTaskName();

                if (!getIsScheduled() && StringUtility.isNullOrEmpty(_name)) {
                    name = ApplicationBase.getGlobalContext().getString(R.string.business_unscheduled_task);
                }
            } else {
                name = ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, getFormTypeId());
            }

            if (name.equals(_name)) {
                return false;
            }

            savePropertyValueToFile("name", name);
            _name = name;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

	/**
	 * Maps the status to a localised string; any status not listed in the cases, including
	 * NotStarted, falls to the not-started text.
	 */
	public String getStatusText() {
		TaskStatus status = getStatus();
		int statusResourceId;

		switch (status) {
		case Abandoned:
			statusResourceId = R.string.business_task_status_abandoned;
			break;
		case Complete:
			statusResourceId = R.string.business_task_status_complete;
			break;
		case Deleted:
			statusResourceId = R.string.business_task_status_deleted;
			break;
		case InProgress:
			statusResourceId = R.string.business_task_status_inProgress;
			break;
		case New:
			statusResourceId = R.string.business_task_status_new;
			break;
		default:
			statusResourceId = R.string.business_task_status_notStarted;
			break;
		}

        return ApplicationBase.getGlobalContext().getString(statusResourceId);
		}

	/**
	 * Relies on the numeric ordering of TaskStatus values: any status whose value is above
	 * NotStarted counts as started.
	 */
	public boolean hasBeenStarted() {
		return getStatus().value() > TaskStatus.NotStarted.value();
	}

	public boolean getIsInProgress() {
		return getStatus() == TaskStatus.InProgress;
	}

	public boolean getIsCompleting() {
		return getStatus() == TaskStatus.Completing;
	}

	public boolean getIsComplete() {
		return getStatus() == TaskStatus.Complete;
	}

	public boolean getIsAbandoned() {
		return getStatus() == TaskStatus.Abandoned;
	}

	public boolean getIsDeleted() {
		return getStatus() == TaskStatus.Deleted;
	}

	// region - property changed support

	@Override
	public void registerPropertyChangedListener(PropertyChangedListener listener) {
		_propertyChangeListeners.registerListener(listener);
	}

	@Override
	public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
		_propertyChangeListeners.unregisterListener(listener);
	}

	/**
	 * Old and new values are passed as null, so listeners must read the property again to learn
	 * the new value; no event object is created when nobody listens.
	 */
	protected void onPropertyChanged(String propertyName) {
		if (_propertyChangeListeners.hasListeners()) {
			PropertyChangeEvent e = new PropertyChangeEvent(this, propertyName, null, null);
			_propertyChangeListeners.fireEvent(e);
		}
	}

	// endregion

    public UUID createSubTask(String formName, JSONObject jsonData) throws FailedToCreateTaskException {
        try {
            UUID formTypeId = UUID.randomUUID();

            IFormDefinition formDef = FormManager.getInstance().getFormDefinition(formName);

            jsonData.put("id", formTypeId.toString());
            jsonData.put("formTypeId", formDef.getId());
            jsonData.put("formTypeName", formName);
            jsonData.put("formVersion", formDef.getVersion());
            jsonData.put("isScheduled", this.getIsScheduled());
            jsonData.put("minimumFormVersion", formDef.getVersion());
            // Stored as text with year-first slashes, for example "2024/03/07 14:05:09" for that
            // moment.
            jsonData.put("createdAt", DateTime.now().toString("yyyy/MM/dd HH:mm:ss"));
            jsonData.put("userName", this.getUserName());

            TaskWithData taskWithData = new TaskWithData();
            taskWithData.loadFromJson(jsonData);

            String taskData = taskWithData.saveToJsonString();
            _workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(_workingTask, taskData);
            _workingTasks.add(_workingTask);

            return formTypeId;
        } catch (XmlPullParserException exXmlPullParser) {
            throw new FailedToCreateTaskException(exXmlPullParser.getMessage(), exXmlPullParser);
        } catch (UnknownFormException exUnknownForm) {
            throw new FailedToCreateTaskException(exUnknownForm.getMessage(), exUnknownForm);
        } catch (JSONException exJson) {
            throw new FailedToCreateTaskException(exJson.getMessage(), exJson);
        } catch (IOException exIO) {
            throw new FailedToCreateTaskException(exIO.getMessage(), exIO);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToCreateTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (FailedToLoadTaskException exLoad) {
            throw new FailedToCreateTaskException(exLoad.getMessage(), exLoad);
        } catch (FailedToSaveTaskException exSave) {
            throw new FailedToCreateTaskException(exSave.getMessage(), exSave);
        }
    }

    /**
     * Makes the working task with the given id current, or the one matching the queue id when
     * taskId is null; an unmatched id leaves the current working task unchanged. JSON, when given,
     * updates that working task's data. Any failure is wrapped, and listeners are notified only
     * after the try succeeds.
     */
    public void openTask(UUID taskId, JSONObject jsonData) throws FailedToOpenTaskException {
        try {
            if (taskId == null) {
                taskId = this.getTaskQueueId();
            }

            for (WorkingTask workingTask : _workingTasks) {
                if (workingTask.getId().equals(taskId)) {
                    _workingTask = workingTask;
                    break;
                }
            }

            if (jsonData != null) {
                _workingTask.updateData(jsonData);
            }
        } catch (Throwable t) {
            throw new FailedToOpenTaskException(t.getMessage(), t);
        }

        if (_workingTaskChangedListeners.hasListeners()) {
            _workingTaskChangedListeners.fireEvent(new DataEventObject(this, _workingTask));
        }
    }

    /**
     * Saves the data into the current working task, completes it, records its id, and makes its
     * parent current. The caller must have made a subtask current: if the root is current, its
     * parent becomes the current working task.
     */
    public void completeSubTask(JSONObject data) throws FailedToSaveTaskException {
        try {
            _workingTask.save(data);
            _workingTask.complete();

            _completedSubTaskId = _workingTask.getId();

            _workingTask = _workingTask.getParent();

            if (_workingTaskChangedListeners.hasListeners()) {
                _workingTaskChangedListeners.fireEvent(new DataEventObject(this, _workingTask));
            }
        } catch (XmlPullParserException exXmlPullParser) {
            throw new FailedToSaveTaskException(exXmlPullParser.getMessage(), exXmlPullParser);
        } catch (UnknownFormException exUnknownForm) {
            throw new FailedToSaveTaskException(exUnknownForm.getMessage(), exUnknownForm);
        } catch (JSONException exJson) {
            throw new FailedToSaveTaskException(exJson.getMessage(), exJson);
        } catch (IOException exIO) {
            throw new FailedToSaveTaskException(exIO.getMessage(), exIO);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToSaveTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (AuthenticationException exAuthentication) {
            throw new FailedToSaveTaskException(exAuthentication.getMessage(), exAuthentication);
        }
    }

    /**
     * Deletes the first working task whose id matches, detaches it from its parent, drops it from
     * the flat list and saves the parent. An unknown id only produces the log entry.
     */
    public void deleteSubTask(UUID taskId) throws FailedToSaveTaskException {
        EventLog.addLogEntry(LogSeverity.Information, "Deleting subtask for ID " + taskId);
        try {
            for (WorkingTask subTask : _workingTasks) {
                if (subTask.getId().equals(taskId)) {
                    subTask.delete();
                    subTask.getParent().removeSubTask(subTask);
                    _workingTasks.remove(subTask);
                    subTask.getParent().save();
                    // Leaving the loop right after removal is required, because continuing a
                    // for-each over a list that was just changed would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        } catch (IOException exIO) {
            throw new FailedToSaveTaskException(exIO.getMessage(), exIO);
        } catch (GeneralSecurityException exGeneralSecurity) {
            throw new FailedToSaveTaskException(exGeneralSecurity.getMessage(), exGeneralSecurity);
        } catch (AuthenticationException exAuthentication) {
            throw new FailedToSaveTaskException(exAuthentication.getMessage(), exAuthentication);
        }
    }

    public UUID getCompletedSubTaskId() {
        return _completedSubTaskId;
    }

    /**
     * Ids not found in _workingTasks are ignored, and the current working task stays as it was.
     */
    public void setWorkingTaskId(UUID workingTaskId) {
        // Only allowed to start on working tasks we know about
        for (WorkingTask workingTask : _workingTasks) {
            if (workingTask.getId().equals(workingTaskId)) {
                _workingTask = workingTask;
                break;
            }
        }
    }

    /**
     * Returns the live list, so changes made by callers affect lookups and deletion here.
     */
    public List<WorkingTask> getWorkingTasks() {
        return _workingTasks;
    }

    /**
     * The field is replaced before the storage call, so if storing fails the new history is still
     * kept in memory.
     */
    public void setNavigationHistory(INavigationHistory navigationHistory) throws FailedToStoreNavigationHistoryException {
        _navigationHistory = navigationHistory;

        this.getStorageHandler().setNavigationHistory(this, navigationHistory);
    }

	/**
	 * The storage handler's loadTask receives this editor, which gives it access to the protected
	 * setters below when the file is restored.
	 */
	protected TaskEditor getEditor() {
		return new TaskEditor(this);
	}

	/**
	 * These protected setters change fields only; they fire no events and write nothing to the
	 * file.
	 */
	protected void setTaskQueueId(UUID rawTaskQueueId) {
		_taskQueueId = rawTaskQueueId;
	}

	protected void setFormTypeId(UUID formTypeId) {
		_formTypeId = formTypeId;
	}

	protected void setUserName(String rawUserName) {
		_userName = rawUserName;
	}

	protected void setUserDisplayName(String userDisplayName) {
		_userDisplayName = userDisplayName;
	}

	protected void setName(String name) {
		_name = name;
	}

	protected void setCreatedAt(DateTime createdAt) {
		_createdAt = createdAt;
	}

	protected void setScheduled(boolean isScheduled) {
		_isScheduled = isScheduled;
	}

	protected void setMandatory(boolean isMandatory) {
		_isMandatory = isMandatory;
	}

	/**
	 * Unlike the plain setters, this goes through setStatus, so it rejects a deleted task and
	 * rewrites the status in the existing file.
	 */
	protected void setStatusViaEditor(TaskStatus value) throws FailedToSaveTaskException {
		setStatus(value);
	}	

}
