/*
 * Abstracts the creation of WorkingTask objects so callers can substitute their own construction.
 * The overloads open a task, open it with given form data, rebuild from another working task with
 * new data, or pair an in-memory task-with-data with a working task. Only the last overload
 * declares no checked exceptions.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface IWorkingTaskFactory {

	WorkingTask createWorkingTask(Task task) throws GeneralSecurityException,
			FailedToLoadTaskException, AuthenticationException, IOException;

	WorkingTask createWorkingTask(Task task, String formData) throws GeneralSecurityException, FailedToLoadTaskException, FailedToSaveTaskException, IOException;

	WorkingTask createWorkingTask(WorkingTask workingTask, String formData) throws GeneralSecurityException, FailedToLoadTaskException, FailedToSaveTaskException, IOException;

	WorkingTask createWorkingTask(TaskWithData currentTaskWithData, WorkingTask currentWorkingTask);

}
