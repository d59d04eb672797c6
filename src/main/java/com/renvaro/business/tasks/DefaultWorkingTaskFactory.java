/*
 * Default IWorkingTaskFactory that builds each working task by calling the matching WorkingTask
 * constructor directly, one per overload. The overloads open a stored task, open one with supplied
 * form data, derive a new working task from an existing one plus form data, or pair a
 * task-with-data with a working task. The first three pass through whatever checked loading,
 * saving, security or IO exceptions the constructor throws.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class DefaultWorkingTaskFactory implements IWorkingTaskFactory {

    public WorkingTask createWorkingTask(Task task, String formData)
            throws GeneralSecurityException, FailedToLoadTaskException, FailedToSaveTaskException, IOException {
        return new WorkingTask(task, formData);
    }

    public WorkingTask createWorkingTask(WorkingTask workingTask, String formData)
            throws GeneralSecurityException, FailedToLoadTaskException, FailedToSaveTaskException, IOException {
        return new WorkingTask(workingTask, formData);
    }

    public WorkingTask createWorkingTask(Task task) throws GeneralSecurityException, FailedToLoadTaskException, AuthenticationException, IOException {
        return new WorkingTask(task);
    }

    public WorkingTask createWorkingTask(TaskWithData taskWithData, WorkingTask workingTask) {
        return new WorkingTask(taskWithData, workingTask);
    }
}
