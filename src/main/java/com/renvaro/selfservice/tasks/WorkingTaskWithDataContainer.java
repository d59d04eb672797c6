package com.renvaro.selfservice.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.exceptions.InsufficientFormVersionException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.WorkingTask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FullFormDefinition;
import com.renvaro.forms.structure.TaskFormDataContainer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * WorkingTask that can hold a loaded form data container. While one is loaded, its XML replaces
 * the task data on every save.
 */
public class WorkingTaskWithDataContainer extends WorkingTask
{
    /**
     * @param task
     * @throws FailedToLoadTaskException
     * @throws FailedToSaveTaskException
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public WorkingTaskWithDataContainer(Task task, String taskData) throws FailedToLoadTaskException, FailedToSaveTaskException, GeneralSecurityException, IOException
    {
        super(task, taskData);
    }

    /**
     * @param task
     * @throws GeneralSecurityException
     * @throws FailedToLoadTaskException
     * @throws AuthenticationException
     * @throws IOException
     */
    public WorkingTaskWithDataContainer(Task task) throws GeneralSecurityException, FailedToLoadTaskException, AuthenticationException, IOException
    {
        super(task);
    }

    /**
     * @param task
     * @throws FailedToLoadTaskException
     * @throws FailedToSaveTaskException
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public WorkingTaskWithDataContainer(WorkingTask task, String taskData) throws FailedToLoadTaskException, FailedToSaveTaskException, GeneralSecurityException, IOException
    {
        super(task, taskData);
    }

    public WorkingTaskWithDataContainer(TaskWithData task, WorkingTask parent)
    {
        super(task, parent);
    }

    /**
     * Set by loadDataContainer and cleared by unloadDataContainer. When it is null, saves keep the
     * task's existing data.
     */
    private TaskFormDataContainer _dataContainer;

    @Override
    public FullFormDefinition getFormDefinition() throws IOException, XmlPullParserException, UnknownFormException
    {
        // Narrows the return type. A definition that is not a FullFormDefinition throws
        // ClassCastException.
        return (FullFormDefinition)super.getFormDefinition();
    }

    /**
     * Allows caller to load the data container directly if necessary, for example so that they can pass it to the
     * constructor of the form editor object. But they must remember to call unloadDataContainer when passed since the
     * container is not automatically disposed.
     *
     * @return Returns the loaded container
     * @throws XmlPullParserException
     * @throws IOException
     * @throws UnknownFormException
     */
    public FormDataContainer loadDataContainer() throws UnknownFormException, XmlPullParserException, IOException
    {
        TaskWithData twd = getTaskWithData();

        // check form version
        if (getFormDefinition().getVersion() < twd.getMinimumFormVersion())
        {
            throw new InsufficientFormVersionException(String.format("Version %1$s of the form is required to open this task, you have version %2$s. Please update your reference data and retry", twd.getMinimumFormVersion(), getFormDefinition().getVersion()));
        }
        TaskFormDataContainer container = new TaskFormDataContainer(this, isNew());
        EventLog.addLogEntry(LogSeverity.Trace, "WorkingTask: Loading data container for task " +
                getId().toString());
        container.loadFromXml(twd.getDataAsXml(), isNew());
        // Stored only after the XML loads, so a failed load keeps any earlier container. A second
        // load replaces the earlier one without unloading it.
        _dataContainer = container;

        return container;
    }

    public void unloadDataContainer()
    {
        if (_dataContainer != null)
        {
            // Only drops the reference, so later saves stop writing container data.
            _dataContainer = null;
            EventLog.addLogEntry(LogSeverity.Trace, "WorkingTask: Unloaded data container for task " +
                    getId().toString());
        }
    }

    @Override
    protected void saveTaskData(boolean forPreview) throws FailedToSaveTaskException, IOException, GeneralSecurityException, AuthenticationException
    {
        if (_dataContainer != null)
        {
            EventLog.addLogEntry(LogSeverity.Trace, "WorkingTask: Saving data for task " + getId().toString());
            // Container XML goes into the task before the base save, so the saved task includes
            // the container's current data.
            getTaskWithData().loadDataFromXml(_dataContainer.getTaskDataXml(), true);
        }

        super.saveTaskData(forPreview);
    }
}
