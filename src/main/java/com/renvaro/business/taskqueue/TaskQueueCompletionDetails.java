/*
 * Collects the outcome of one task queue run: new and updated tasks, a count of deleted tasks, and
 * errors flagged as fatal or not. setCompleted derives the final status from these, so it must be
 * called after all errors are added; until then the status is NotSet.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskQueueCompletionDetails {
	private ArrayList<Task> _tasks;
	private ArrayList<Throwable> _errors;
	private TaskUpdateCompletionStatus _completionStatus;
	private boolean _fatalErrorOccurred;
	private ArrayList<Task> _updatedTasks;
	private int _deletedTaskCount;

	public TaskQueueCompletionDetails()
	{
		super();

		_tasks = new ArrayList<Task>();
		_updatedTasks = new ArrayList<Task>();
		_errors = new ArrayList<Throwable>();
		_completionStatus = TaskUpdateCompletionStatus.NotSet;
	}

	public List<Task> getNewTasks()
	{
		// Returns the internal list itself, so changes made by callers affect these details.
		return _tasks;
	}

	public List<Throwable> getErrors()
	{
		return _errors;
	}

	public List<Task> getUpdatedTasks()
	{
		return _updatedTasks;
	}

	public void addException(Throwable exception, boolean fatal)
	{
		_errors.add(exception);
		// A fatal flag, once set, stays set; later non-fatal errors do not clear it.
		if (fatal)
		{
			_fatalErrorOccurred = true;
		}
	}

	public void addNewTask(Task task)
	{
		_tasks.add(task);
	}

	void addUpdatedTask(Task task)
	{
		_updatedTasks.add(task);
	}

	void addDeletedTask(Task task)
	{
		// Only the count is kept; the task itself is not stored.
		_deletedTaskCount++;
	}

	public void setCompleted()
	{
		// For example, two non-fatal errors give PartialSuccess, and any fatal error among them
		// gives Failed.
		if (!_fatalErrorOccurred)
		{
			if (_errors.size() == 0)
			{
				_completionStatus = TaskUpdateCompletionStatus.Succeeded;
			}
			else
			{
				_completionStatus = TaskUpdateCompletionStatus.PartialSuccess;
			}
		}
		else
		{
			_completionStatus = TaskUpdateCompletionStatus.Failed;
		}
	}

	public TaskUpdateCompletionStatus getCompletionStatus()
	{
		return _completionStatus;
	}

	public boolean hasNewTasks()
	{
		return _tasks.size() > 0;
	}

	public int getNewTasksCount()
	{
		return _tasks.size();
	}

	public int getUpdatedTasksCount()
	{
		return _updatedTasks.size();
	}

	public int getDeletedTasksCount()
	{
		return _deletedTaskCount;
	}
}
