/*
 * Builds WorkingTaskWithDataContainer instances through four creation overloads, passing the
 * arguments straight to the matching constructor. Each override narrows the return type, so
 * callers of this factory get the container-aware subtype with its data-container loading and
 * saving. Each one also passes on the exceptions its constructor declares.
 */
package com.renvaro.selfservice.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.IWorkingTaskFactory;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.WorkingTask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class WorkingTaskWithDataFactory implements IWorkingTaskFactory
{

	@Override
	public WorkingTaskWithDataContainer createWorkingTask(Task task, String taskData) throws GeneralSecurityException, FailedToLoadTaskException, FailedToSaveTaskException, IOException {
		return new WorkingTaskWithDataContainer(task, taskData);
	}

	@Override
	public WorkingTaskWithDataContainer createWorkingTask(WorkingTask task, String taskData) throws GeneralSecurityException, FailedToLoadTaskException, FailedToSaveTaskException, IOException {
		return new WorkingTaskWithDataContainer(task, taskData);
	}

	@Override
	public WorkingTaskWithDataContainer createWorkingTask(Task task) throws GeneralSecurityException, FailedToLoadTaskException, AuthenticationException, IOException {
		return new WorkingTaskWithDataContainer(task);
	}

	/**
	 * This overload declares no checked exceptions, matching the constructor that builds a task
	 * from its data and a parent working task.
	 */
	@Override
	public WorkingTaskWithDataContainer createWorkingTask(TaskWithData task, WorkingTask parent) {
		return new WorkingTaskWithDataContainer(task, parent);
	}

}
