/*
 * Contract for converting tasks to and from strings in one data format. Loading either builds a
 * new TaskWithData or fills an existing task through a TaskEditor. Saving has separate entry
 * points for plain tasks, tasks with data and working tasks, and replacePropertyValueForTask edits
 * one property inside a task that is already serialised. getTaskDataFormat reports which format
 * the strings use.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.services.taskqueue.TaskDataFormat;

public interface ITaskStorage {
    TaskWithData loadTaskWithData(String contents) throws FailedToLoadTaskException;
    void loadTask(TaskEditor editor, String contents) throws FailedToLoadTaskException;
    INavigationHistory createEmptyNavigationHistory();
    void setNavigationHistory(Task task, INavigationHistory navigationHistory) throws FailedToStoreNavigationHistoryException;

    String saveAsString(TaskWithData taskWithData) throws FailedToSaveTaskException;
    String saveAsString(Task task) throws FailedToSaveTaskException;

    String getTaskWithDataAsString(TaskWithData taskWithData) throws FailedToSaveTaskException;
    String getWorkingTaskAsString(WorkingTask workingTask) throws FailedToSaveTaskException;

    String replacePropertyValueForTask(String taskAsString, String propertyName, String propertyValue) throws FailedToSaveTaskException;

    TaskDataFormat getTaskDataFormat();
}
