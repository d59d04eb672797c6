package com.renvaro.business.tasks;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.forms.ITask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.common.CancelEventObject;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.Function1;
import com.renvaro.common.ListUtility;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * This class manages the collection of tasks on the device.
 */
public class TaskManager implements TaskUploadedEventListener, TaskUploadFailedEventListener, PropertyChangedListener {
    /**
     * Anonymous tasks live directly under this folder, and a logged-in user's tasks live in a
     * subfolder named after the lower-cased user name.
     */
    private static final String TasksDirectoryName = "Tasks";
    private static final String InProgressTasksDirectoryName = "InProgressTasks";
    private static final String CompletedTasksDirectoryName = "CompletedTasks";
    /**
     * These three are cached only for the anonymous case. The per-user paths are rebuilt on each
     * call because the current user can change.
     */
    private static File _tasksDirectory;
    private static File _inProgressTasksDirectory;
    private static File _completedTasksDirectory;
    private static IWorkingTaskFactory workingTaskFactory;
    static {
        // A default factory is installed when the class loads, so getWorkingTaskFactory returns a
        // value even if setWorkingTaskFactory is never called.
        setWorkingTaskFactory(new DefaultWorkingTaskFactory());
    }
    
    /**
     * This must be set before any task completes. onPropertyChanged and populateTaskList call it
     * inside a Throwable catch, so if it is unset, the completion is rolled back rather than the
     * exception escaping.
     */
    private static ITaskStorage storageHandler;

    /**
     * Holds tasks that are complete but not yet confirmed uploaded. They are kept apart from
     * _taskList so they leave the visible list but still count in getAllTasks.
     */
    private List<Task> _completedTasks = new ArrayList<>();
    /**
     * Stays null until the first getTaskList or refreshTaskList call, which loads it from disk
     * under _lockObject.
     */
    private ObservableCollection<Task> _taskList;

    private Object _lockObject = new Object();

    private TaskOpeningEventListenerSupport _taskOpeningSupport = new TaskOpeningEventListenerSupport();
    private TaskCompletedEventListenerSupport _taskCompletedSupport = new TaskCompletedEventListenerSupport();
    private TaskClosingEventListenerSupport _taskClosingSupport = new TaskClosingEventListenerSupport();
    private TaskCompletingEventListenerSupport _taskCompletingSupport = new TaskCompletingEventListenerSupport();
    private TaskErrorCompletingEventListenerSupport _taskErrorCompletingSupport = new TaskErrorCompletingEventListenerSupport();

    public static void setWorkingTaskFactory(final IWorkingTaskFactory workingTaskFactory) {
        TaskManager.workingTaskFactory = workingTaskFactory;
    }

    public static IWorkingTaskFactory getWorkingTaskFactory() {
        return workingTaskFactory;
    }


    /**
     * This static method should be called to set the storage handler that will be used by the framework for working
     * tasks.
     *
     * @param handler
     */
    public static void setTaskStorageHandler(ITaskStorage handler){
        storageHandler = handler;
    }

    /**
     * Gets the task storage handler.
     *
     * @return The task storage handler.
     */
    public static ITaskStorage getTaskStorageHandler(){
        return storageHandler;
    }

    /**
     * Initializes a new instance of the TaskManager class.
     */
    public TaskManager(){
        // Register listeners with the event manager.
        TaskEventManager.Instance.registerTaskUploadedListener(this);
        // The manager listens to the TaskEventManager singleton, so upload results for queued
        // completion events come back to onTaskUploaded and onTaskUploadFailed.
        TaskEventManager.Instance.registerTaskUploadFailedListener(this);
    }

    /**
     * Remove all tasks from the task manager. [Note: used in testing only. Not general clean-up.]
     */
    public void clearTaskList(){
        // Each task is detached from this manager before delete, so delete's own status change
        // does not re-enter onPropertyChanged. The iterator's remove is used because the list is
        // being walked.
        final Iterator<Task> itt = getTaskList().iterator();
        while (itt.hasNext()){
            final Task task = itt.next();
            task.unregisterPropertyChangedListener(this);
            task.delete();
            itt.remove();
        }

        _taskList = null;
        // This method always ends by throwing TestMethod, even when the list was emptied without
        // error.
        throw new TestMethod();
    }

    /**
     * Registers a listener for the TaskCompleted event.
     *
     * @param listener The listener to register.
     */
    public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskCompletedSupport.registerListener(listener);
    }

    /**
     * Unregisters a listener for the TaskCompleted event.
     *
     * @param listener The listener to unregister.
     */
    public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskCompletedSupport.unregisterListener(listener);
    }

    /**
     * Registers a listener for the TaskErrorCompleting event.
     *
     * @param listener The listener to register.
     */
    public void registerTaskErrorCompletingListener(TaskErrorCompletingEventListener listener) {
        _taskErrorCompletingSupport.registerListener(listener);
    }

    /**
     * Unregisters a listener for the TaskErrorCompleting event.
     *
     * @param listener The listener to unregister.
     */
    public void unregisterTaskErrorCompletingListener(TaskErrorCompletingEventListener listener) {
        _taskErrorCompletingSupport.unregisterListener(listener);
    }

    /*
     * (non-Javadoc)
     *
     * @see TaskUploadedEventListener#onTaskUploaded
     * (com.renvaro.common.DataEventObject)
     */
    @Override
    public void onTaskUploaded(DataEventObject<UUID> caller) {

        Task t = null;
        // When the loop breaks, i is the index of the match. t is reset to null on each miss, so a
        // null t after the loop means no match.
        int i = -1;

        // Loop through the completed tasks, looking for this task.
        for (i=0;i<_completedTasks.size();i++){
            t = _completedTasks.get(i);
            if (t.getTaskQueueId().equals(caller.getData())) break;
            t = null;
        }

        // If found, delete this completed task.
        if (t != null){
            // The task is removed by index before delete, so it cannot be matched again by a later
            // upload event.
            _completedTasks.remove(i);
            t.delete();
        }

        EventLog.addLogEntry(LogSeverity.Information, "TaskManager: deleting uploaded task " + caller.getData().toString());
    }
    
    /**
     * Gets the folder to store the tasks.
     * 
     * @return The tasks directory.
     */
    public static File getTasksDirectory(final Task taskToLoad) {
        final NewAuthenticator authenticator = NewAuthenticator.getInstance();

        final NewUserCredentials currentCredentials = authenticator.getCurrentCredentials();

        // A task that carries its own user name is always filed under that user, even when nobody
        // is logged in.
        final boolean hasTaskUserName = (taskToLoad != null && taskToLoad.getUserName() != null);

        //Check if the service allows anonymous tasks and there isn't a current user (or the task cannot be associated with one)
        if (!authenticator.isLoggedIn() && authenticator.isAnonymousTaskAllowed() && !hasTaskUserName) {
            //Anonymous tasks - save them in Tasks directory
            if (_tasksDirectory == null) {
                _tasksDirectory = new File(ApplicationBase.getDataDirectory(), TasksDirectoryName);
            }

            return _tasksDirectory;
        } else {
            //Normal behaviour
            final String userName = (hasTaskUserName ? taskToLoad.getUserName(): currentCredentials.getUserName()).toLowerCase(Locale.ENGLISH);
            final File tasksDirectory = new File(ApplicationBase.getDataDirectory(), TasksDirectoryName + "/" + userName);

            if (!tasksDirectory.exists()) {
                // mkdir creates only the last level, so the per-user folder appears only if the
                // Tasks folder already exists.
                tasksDirectory.mkdir();
            }
            return tasksDirectory;
        }
    }

    /**
     * Gets the folder to store the in progress tasks.
     * 
     * @return The in progress tasks directory.
     */
    public static File getInProgressTasksDirectory() {

        final NewAuthenticator authenticator = NewAuthenticator.getInstance();

        final NewUserCredentials currentCredentials = authenticator.getCurrentCredentials();
        
        //Check if the service allows anonymous tasks and there isn't a current user
        if (!authenticator.isLoggedIn() && authenticator.isAnonymousTaskAllowed()) {
            //Anonymous tasks - save them in InProgressTasks directory
            if (_inProgressTasksDirectory == null) {
                _inProgressTasksDirectory = new File(ApplicationBase.getDataDirectory(), InProgressTasksDirectoryName);
            }
            
            return _inProgressTasksDirectory;
        } else {
            //Normal behaviour
            final String userName = currentCredentials.getUserName().toLowerCase(Locale.ENGLISH);
            final File inProgressTasksDirectory = new File(ApplicationBase.getDataDirectory(), InProgressTasksDirectoryName + "/" + userName);

            if (!inProgressTasksDirectory.exists()) {
                inProgressTasksDirectory.mkdir();
            }

            return inProgressTasksDirectory;
        }
    }

    /**
     * Gets the completed tasks directory.
     * 
     * @return The completed tasks directory.
     */
    public static File getCompletedTasksDirectoryName() {
        final NewAuthenticator authenticator = NewAuthenticator.getInstance();
        final NewUserCredentials currentCredentials = authenticator.getCurrentCredentials();

        // Check if the service allows anonymous tasks and there isn't a current user
        if (!authenticator.isLoggedIn() && authenticator.isAnonymousTaskAllowed()) {
            // Anonymous tasks - save them in CompletedTasks directory
            if (_completedTasksDirectory == null) {
                _completedTasksDirectory = new File(ApplicationBase.getDataDirectory(), CompletedTasksDirectoryName);
            }

            return _completedTasksDirectory;
        } else {
            // Normal behaviour
            final String userName = currentCredentials.getUserName().toLowerCase(Locale.ENGLISH);
            final File completedTasksDirectory = new File(ApplicationBase.getDataDirectory(), CompletedTasksDirectoryName + "/" + userName);

            if (!completedTasksDirectory.exists()) {
                completedTasksDirectory.mkdir();
            }

            return completedTasksDirectory;
        }
    }

    /**
     * Create a task from a Task Service task.
     * @param taskInfo The task info for the new task.
     * @return The new Task.
     * @throws FailedToLoadTaskException
     */
    public Task createTask(final TaskUpdateInfo taskInfo) throws FailedToLoadTaskException {
        final ObservableCollection<Task> tasks = getTaskList();

        final Task task = new Task(taskInfo);

        // A task whose queue id is already in the active list is not added, and null is returned.
        // The Task object is still built first.
        if (!ListUtility.any(tasks, new Function1<Task, Boolean>() {
            @Override
            public Boolean execute(Task p) {
                return p.getTaskQueueId().equals(taskInfo.getId());
            }
        })){
            this.addTask(task);
            return task;
        }

        return null;
    }

    public Task createUnscheduledTask(final UUID formType) throws FailedToLoadTaskException {
        return createUnscheduledTask(formType, false, null);
    }

    public Task createUnscheduledTask(final UUID formType, final boolean isMandatory) throws FailedToLoadTaskException {
        return createUnscheduledTask(formType, isMandatory, null);
    }

    public Task createUnscheduledTask(final UUID formType, final JSONObject configuration) throws FailedToLoadTaskException {
        return createUnscheduledTask(formType, false, configuration);
    }
    /**
     * Create an unscheduled task for a given task definition id.
     * @param formType The id of the form type to instantiate the task for.
     * @return The new Task.
     * @throws FailedToLoadTaskException
     */
    public Task createUnscheduledTask(final UUID formType, final boolean isMandatory, final JSONObject configuration) throws FailedToLoadTaskException {
        // Ensures the task list has been loaded
        getTaskList();

        final Task task = new Task(formType, isMandatory, configuration);
        this.addTask(task);
        return task;
    }

    /**
     * Gets the current task list.
     * 
     * @return The task list.
     */
    public ObservableCollection<Task> getTaskList() {
        // The lock ensures the disk scan runs once, even if several threads ask for the list
        // before it is loaded.
        synchronized (_lockObject) {
            if (_taskList == null) {
                final File[] taskFiles = getTaskFiles();
                // The empty collection is assigned before populating, because populateTaskList and
                // addTask read and write _taskList directly.
                _taskList = new ObservableCollection<Task>();

                populateTaskList(taskFiles);
            } 
            return _taskList;
        }
    }
    
    /**
     * Gets the list of all tasks, waiting, in progress and completing.
     */
    public Collection<Task> getAllTasks(){
        // This returns a new list, with active tasks first and then completed tasks. Changing it
        // does not affect either source.
        final ArrayList<Task> tasks = new ArrayList<Task>();
        tasks.addAll(getTaskList());
        tasks.addAll(_completedTasks);
        
        return tasks;
    }
    
    /**
     * Returns a boolean indicating if any of the tasks have local changes.
     * 
     * @return True if any tasks have local changes, otherwise false.
     */
    public boolean doesAnyTaskHaveLocalChanges() {
        final Collection<Task> tasks = getAllTasks();

        // A set containing only waiting tasks, or an empty set, gives false.
        if (tasks.size() == 0) {
            return false;
        }
        
        // Loop through the tasks
        for (final Task t : tasks) {
            // Check the status of the tasks.
            switch (t.getStatus()) {
            // Completing, InProgress and Complete count as local changes. Any other status does
            // not.
            case Completing:
            case InProgress:
            case Complete:
                return true;
            default:
                // Do nothing!
            }
        }

        return false;
    }

    /**
     * Gets a task from the list, looking up by unique id.
     * 
     * @param taskId The unique id of the task to get.
     * @return The task if found, otherwise null.
     */
    public Task getTask(final UUID taskId) {
        for (final Task task : getTaskList()) {
            if (task.getTaskQueueId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Gets a task from the list, looking up its data by id.
     * 
     * @param taskDataId The unique id of the task data to get.
     * @return The task if found, otherwise null.
     */
    public Task getTaskByDataId(final UUID taskDataId) {
        Task taskFoundWithDataId = null;

        for (final Task task : getTaskList()) {
            for (final WorkingTask workingTask : task.getWorkingTasks()) {
                // The inner break exits only the working-task loop. The outer loop keeps going, so
                // a later matching task replaces an earlier one.
                if (workingTask.getTaskWithDataId().equals(taskDataId)) {
                    taskFoundWithDataId = task;
                    break;
                }
            }
        }

        return taskFoundWithDataId;
    }

    /**
     * Checks if a task for a given form exists in the in progress tasks list.
     * 
     * @param formTypeName The form to look for.
     * @param isMandatory Flag indicating if the task is mandatory ( true, false, or null, if the mandatory status is
     *            irrelevant).
     * @return True if a task of the specified form is found, otherwise false.
     */
    public boolean isTaskInProgress(String formTypeName, Boolean isMandatory) {
        // formTypeName must not be null, because equals is called on it. A task with a null form
        // type name simply does not match.
        for (final Task task : getTaskList()) {
            // In order to match:
            // 1. The WorkingTasks taskType(name) must match the supplied one,
            // 2. The mandatory state of the WorkingTask must match the supplied one, unless it is null,
            // 3. The WorkingTask must not be complete, completing, abandoned or deleted
            if (formTypeName.equals(task.getFormTypeName()) && 
                (isMandatory == null || task.getIsMandatory() == isMandatory) && 
                !task.getIsComplete() && 
                !task.getIsCompleting() && 
                !task.getIsAbandoned() &&
                !task.getIsDeleted())
                return true;
        }

        return false;
    }

    /**
     * Gets a working task from the current task list, looking up its data by id.
     * 
     * @param taskDataId The unique id of the task data to get.
     * @return The task if found, otherwise null.
     */
    public WorkingTask getWorkingTaskByDataId(final UUID taskDataId) {
        WorkingTask workingTaskFound = null;

        for (final Task task : getTaskList()) {
            for (final WorkingTask workingTask : task.getWorkingTasks()) {
                if (workingTask.getTaskWithDataId().equals(taskDataId)) {
                    workingTaskFound = workingTask;
                    break;
                }
            }
        }

        return workingTaskFound;
    }

    /**
     * Uses the list of files passed to create Task objects.
     * 
     * @param taskFiles The list of task files.
     */
    private void populateTaskList(File[] taskFiles) {
        // Build a set of all loaded task queue ids from saved tasks or in memory tasks (completing, complete or not yet saved).
        Set<UUID> allLoadedTasksSet = new HashSet<UUID>();
        // The set starts with every id already held in memory, and ids are struck off as matching
        // files are found. Ids still left afterwards have no file and are dropped below. This
        // includes in-memory tasks that have not yet been saved.
        for (final Task loadedTask : _taskList) {
            allLoadedTasksSet.add(loadedTask.getTaskQueueId());
        }
        for (final Task loadedTask: _completedTasks) {
            allLoadedTasksSet.add(loadedTask.getTaskQueueId());
        }

        // Loop through the task files, if there's a task that isn't loaded, load it
        for (File taskFile : taskFiles) {
            try {
                Task resultFileTask = new Task(taskFile);
                // A file whose id is already loaded is not re-read into a new Task, so the
                // existing in-memory object and its listeners are kept.
                if (!allLoadedTasksSet.contains(resultFileTask.getTaskQueueId())) {
                    //Only load this task file if we are logged in as a user that matches the task or if we are not logged in
                    final NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

                    // With no current credentials, every file is loaded. Otherwise, files
                    // belonging to another user are skipped, and their ids are never added to the
                    // set.
                    if (currentCredentials != null && !currentCredentials.getQualifiedUserName().equalsUsernameString(resultFileTask.getUserName())) {
                        continue;
                    }
                    
                    // Add the task
                    if (resultFileTask.getIsComplete()) {
                        EventLog.addLogEntry(LogSeverity.Information, "TaskManager: Loaded completed task " + resultFileTask.getTaskQueueId().toString());
                        // A completed task goes straight to _completedTasks without a property
                        // listener, because it only waits for its upload result.
                        _completedTasks.add(resultFileTask);
                    } else { 
                        EventLog.addLogEntry(LogSeverity.Information, "TaskManager: Loaded task " + resultFileTask.getTaskQueueId().toString());
                        addTask(resultFileTask);
                    }
                } else {
                    // Remove the taskId from the all loaded task list. EG: Any loaded tasks not in the result set will be discarded.
                    //
                    allLoadedTasksSet.remove(resultFileTask.getTaskQueueId());
                    EventLog.addLogEntry(LogSeverity.Trace, "TaskManager: Task " + resultFileTask.getTaskQueueId().toString() + " is already loaded");
                }
            } catch (Exception ex) {
                // Any file that fails to load as a Task is deleted from disk, not just skipped.
                // Later scans will not see it again.
                EventLog.logException(ex, "Unable to load task file: " + taskFile.getName() + " (" + new DateTime(taskFile.lastModified()).toString("dd/MM/yyyy HH:mm:ss") + "), deleting file");

                // The file does not represent a Task. Delete it.
                //
                taskFile.delete();
            }
        }
        
        // Loaded tasks still in allLoadedTasksSet are no longer in the task file list, so remove them
        List<Task> tasksToRemove = new ArrayList<Task>();
        for (final Task loadedTask : _taskList) {
            if (allLoadedTasksSet.contains(loadedTask.getTaskQueueId())) {
                tasksToRemove.add(loadedTask);
                EventLog.addLogEntry(LogSeverity.Trace, "TaskManager: Removing task " + loadedTask.getTaskQueueId().toString());
            }
        }
        // Removal is collected first and applied afterwards, because _taskList cannot be changed
        // while it is being iterated.
        _taskList.removeAll(tasksToRemove);

        // Remove completed tasks if necessary
        List<Task> completedTasksToRemove = new ArrayList<Task>();
        for (final Task loadedTask: _completedTasks) {
            if (allLoadedTasksSet.contains(loadedTask.getTaskQueueId())) {
                completedTasksToRemove.add(loadedTask);
                EventLog.addLogEntry(LogSeverity.Trace, "TaskManager: Removing completed task " + loadedTask.getTaskQueueId().toString());
            }
        }
        _completedTasks.removeAll(completedTasksToRemove);

        // Now check there is a pending or current task completion event for each completed task
        if (_completedTasks.size() > 0) {
            // Wait for task events to load
            //
            while (!TaskEventManager.Instance.isLoaded()) {
                try {
                    EventLog.addLogEntry(LogSeverity.Trace, "Waiting 500ms for task events to load...");
                    Thread.sleep(500);
                } catch(InterruptedException ex) {
                    // Do nothing
                }
            }

            Set<UUID> taskEventTaskIdSet = new HashSet<>();

            // The event being processed now counts as well as pending ones, so a task whose upload
            // is in flight is not queued a second time.
            TaskEvent currentEvent = TaskEventManager.Instance.getCurrentEvent();
            if (currentEvent != null && currentEvent.getIsCompletionEvent()) {
                taskEventTaskIdSet.add(currentEvent.getLocalTaskId());
            }

            List<TaskEvent> pendingEvents = TaskEventManager.Instance.getPendingEvents();
            for (TaskEvent taskEvent: pendingEvents) {
                if (taskEvent.getIsCompletionEvent()) {
                    taskEventTaskIdSet.add(taskEvent.getLocalTaskId());
                }
            }

            for (Task completedTask: new ArrayList<>(_completedTasks)) {
                if (!taskEventTaskIdSet.contains(completedTask.getTaskQueueId())) {
                    EventLog.addLogEntry(LogSeverity.Trace, "Creating task completion event for task " + completedTask.getTaskQueueId());

                    // We didn't find a completion event - create one for the task
                    //
                    try {
                        // A completed task with no current or pending completion event is
                        // serialised and queued again.
                        final String extractedTaskString = storageHandler.getWorkingTaskAsString(completedTask.getWorkingTask());
                        final TaskDataFormat taskDataFormat = storageHandler.getTaskDataFormat();
                        TaskEventManager.Instance.sendTaskCompletionEvent(completedTask.getWorkingTask(), extractedTaskString, taskDataFormat, DateTime.now());
                    } catch (Throwable e) {
                        // Could not queue completion event for a task during validation in populateTaskList
                        EventLog.logException(e, "Unable to send completion event for task %1$s", completedTask.getWorkingTask().getId().toString());

                        // If queuing fails, the task is rolled back to active and returned to
                        // _taskList, with this manager listening to it again, and error-completing
                        // listeners are told.
                        _completedTasks.remove(completedTask);
                        completedTask.registerPropertyChangedListener(this);
                        completedTask.rollbackComplete();
                        _taskList.add(completedTask);

                        if (_taskErrorCompletingSupport.hasListeners()) {
                            _taskErrorCompletingSupport.fireEvent(new EventObject(completedTask));
                        }
                    }
                }
            }
        }
    }

    /**
     * Add a task to the task list.
     */
    private void addTask(final Task task) {

        // Registering here means later status changes on the task reach onPropertyChanged, which
        // moves it between lists.
        _taskList.add(task);
        task.registerPropertyChangedListener(this);
    }

    /**
     * Custom exception for when the TaskManager is running tests!
     */
    public class TestMethod extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public TestMethod() {
            super("This is a test method - do not call in production code!!!");
        }
    }

    @Override
    public void onPropertyChanged(final PropertyChangeEvent event) {

        // The cast holds because this manager registers itself as a listener only on Task objects.
        final Task task = (Task) event.getSource();

        // Completing is checked before complete, so a task counts as complete here only once it is
        // no longer completing. A completing task leaves the active list but is not yet held in
        // _completedTasks.
        if (task.getIsCompleting()) {
            // Task is being completed. Remove it from the task list.
            _taskList.remove(task);
        } else if (task.getIsComplete()) {

            final WorkingTask workingTask = task.getWorkingTask();

            //Fire the TaskCompleted listeners.
            if (_taskCompletedSupport.hasListeners()) {
                // Completed listeners run before the data is queued, so they are told even if
                // queuing later fails and the task is rolled back.
                final DataEventObject<WorkingTask> evt = new DataEventObject<>(this, workingTask);
                _taskCompletedSupport.fireEvent(evt);
            }

            //Remove the listener from this Task
            task.unregisterPropertyChangedListener(this);

            _completedTasks.add(task);

            try {
                //Queue the task data.
                final String extractedTaskString = storageHandler.getWorkingTaskAsString(workingTask);
                // The data is serialised in whatever format the storage handler reports, and that
                // format goes with the event.
                final TaskDataFormat taskDataFormat = storageHandler.getTaskDataFormat();
                TaskEventManager.Instance.sendTaskCompletionEvent(workingTask, extractedTaskString, taskDataFormat, DateTime.now());
            } catch (Throwable e) {
                // Could not queue completion event for a task during onPropertyChanged
                EventLog.logException(e, "Unable to send completion event for task %1$s", workingTask.getId().toString());

                // On failure, the same recovery is used as in populateTaskList: listen again, roll
                // back, return the task to the active list, and notify error-completing listeners.
                _completedTasks.remove(task);
                task.registerPropertyChangedListener(this);
                task.rollbackComplete();
                _taskList.add(task);

                if (_taskErrorCompletingSupport.hasListeners()) {
                    _taskErrorCompletingSupport.fireEvent(new EventObject(task));
                }
            }
        } else if (task.getIsDeleted()) {
            // Remove the deleted task from the collection
            _taskList.remove(task);
        }        
    }

    /**
     * Ensures directories on a device for the task manager's use exist, and creates them if they are not found.
     * 
     * @throws CouldNotCreateDirectoryStructureException If a directory could not be created.
     */
    public static void ensureDirectories() throws CouldNotCreateDirectoryStructureException
    {
        // Only the tasks and in-progress folders are checked here. The completed tasks folder is
        // left out. Passing null means the folder for the current user, or the anonymous folder.
        ensureDirectory(TaskManager.getTasksDirectory(null), TaskManager.TasksDirectoryName);
        ensureDirectory(TaskManager.getInProgressTasksDirectory(), TaskManager.InProgressTasksDirectoryName);
    }

    private static void ensureDirectory(File dir, String name) throws CouldNotCreateDirectoryStructureException
    {
        if (dir == null) {
            // A null directory is reported by its logical name, because no path exists.
            throw new CouldNotCreateDirectoryStructureException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_couldNotCreateDirectory), name));
        }
        
        if (!dir.exists()) {
            // Only a missing directory is created, and like the getters, only its last level. A
            // failed mkdir is reported with the full path.
            if (!dir.mkdir())
            {
                throw new CouldNotCreateDirectoryStructureException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_couldNotCreateDirectory), dir.getPath()));
            }
        }
    }

    /**
     * Gets a list of task files.
     * 
     * @return A list of task files.
     */
    private File[] getTaskFiles() {
        File tasksDirectory = getTasksDirectory(null);
        // Only files ending in ".task" are considered. listFiles returns null if the directory
        // cannot be read.
        final File[] taskFiles = tasksDirectory.listFiles(new WildcardFileFilter("*.task"));
        return taskFiles != null ? taskFiles : new File[0];
    }

    /**
     * Registers a listener for the TaskOpening event.
     * 
     * @param listener The listener to register.
     */
    public void registerTaskOpeningListener(TaskOpeningEventListener listener) {
        _taskOpeningSupport.registerListener(listener);
    }

    /**
     * Unregisters a listener for the TaskOpening event.
     * 
     * @param listener The listener to unregister.
     */
    public void unregisterTaskOpeningListener(TaskOpeningEventListener listener) {
        _taskOpeningSupport.unregisterListener(listener);
    }

    /**
     * Registers a listener for the TaskClosing event.
     * 
     * @param listener The listener to register.
     */
    public void registerTaskClosingListener(TaskClosingEventListener listener) {
        _taskClosingSupport.registerListener(listener);
    }

    /**
     * Unregisters a listener for the TaskClosing event.
     * 
     * @param listener The listener to unregister.
     */
    public void unregisterTaskClosingListener(TaskClosingEventListener listener) {
        _taskClosingSupport.unregisterListener(listener);
    }

    /**
     * Registers a listener for the TaskCompleting event.
     * 
     * @param listener The listener to register.
     */
    public void registerTaskCompletingListener(TaskCompletingEventListener listener) {
        _taskCompletingSupport.registerListener(listener);
    }

    /**
     * Unregisters a listener for the TaskCompleting event.
     * 
     * @param listener The listener to unregister.
     */
    public void unregisterTaskCompletingListener(TaskCompletingEventListener listener) {
        _taskCompletingSupport.unregisterListener(listener);
    }

    /**
     * Notify opening listeners with reference to task. Return flag indicates if the event has been cancelled or not
     * 
     * @param task Task being opened.
     * @return True if subscriber listeners are happy for the task to open or False if they have cancelled it.
     */
    public boolean openingTask(Task task) {
        if (_taskOpeningSupport.hasListeners())
        {
            // The event starts as not cancelled. Any listener can set cancel, and with no
            // listeners the opening always goes ahead.
            CancelEventObject<Task> cancelEventObject = new CancelEventObject<Task>(this, task, false);

            _taskOpeningSupport.fireEvent(cancelEventObject);

            return !cancelEventObject.getCancel();
        }
        
        return true;
    }

    /**
     * Notify closing listeners with reference to task. Return flag indicates if the event has been cancelled or not
     * 
     * @param task Task being closed.
     * @return True if subscriber listeners are happy for the task to close or False if they have cancelled it.
     */
    public boolean closingTask(ITask task) {
        if (_taskClosingSupport.hasListeners())
        {
            // The rule is the same as for openingTask: no listeners, or none cancelling, gives
            // true.
            final CancelEventObject<ITask> cancelEventObject = new CancelEventObject<ITask>(this, task, false);

            this._taskClosingSupport.fireEvent(cancelEventObject);

            return !cancelEventObject.getCancel();
        }
        
        return true;
    }

    /**
     * Notify completion listeners with reference to task. Return flag indicates if the event has been cancelled or not
     * 
     * @param task Task being completed.
     * @return True if subscriber listeners are happy for the task to complete or False if they have cancelled it.
     */
    public boolean completingTask(final ITask task) {
        if (_taskCompletingSupport.hasListeners())
        {

            // The rule is the same as for openingTask: no listeners, or none cancelling, gives
            // true.
            final CancelEventObject<ITask> cancelEventObject = new CancelEventObject<ITask>(this, task, false);

            this._taskCompletingSupport.fireEvent(cancelEventObject);

            return !cancelEventObject.getCancel();
        }
        
        return true;
    }

    /**
     * Reloads the tasks from disk and updates the bound task list. Synchronized on the manager, as
     * TaskUpdateScheduler's renaming pass is, so no task file is rewritten while it is read here.
     */
    public synchronized void refreshTaskList() {
        // Unlike getTaskList, this rescans the disk even when the list is already loaded, and
        // reconciles the existing list against the files.
        synchronized (_lockObject) {
            if (_taskList == null) {
                _taskList = new ObservableCollection<Task>();
            }

            final File[] taskFiles = getTaskFiles();
            populateTaskList(taskFiles);
        } 
    }

    /**
     * Purges tasks from a previous service or user.
     */
    public void wipeTasksFromOldServiceOrUser() {
        // Purge task files from the tasks folder
        // Only the folder for the current user, or the anonymous folder, is purged. Other users'
        // folders are left untouched.
        final File[] oldTaskFiles = getTaskFiles();

        for (File taskFile: oldTaskFiles) {
            taskFile.delete();
        }

        // Empty completed tasks collection
        _completedTasks.clear();

        // Purge in progress files from the in progress tasks folder
        final File inProgressTasksDirectory = getInProgressTasksDirectory();
        // The completed tasks folder is not purged here. Only in-memory completed tasks are
        // cleared above.
        final File[] oldInProgressTaskFiles = inProgressTasksDirectory.listFiles(new WildcardFileFilter("*.task")); 

        if (oldInProgressTaskFiles != null) {
            for (final File taskFile : oldInProgressTaskFiles) {
                taskFile.delete();
            }
        }

        // Recreate the tasks from files - should be cleared out
        refreshTaskList();
    }

    /*
     * (non-Javadoc)
     *
     * @see TaskUploadFailedEventListener.onTaskUploadFailed
     * (DataEventObject)
     */
    @Override
    public void onTaskUploadFailed(DataEventObject<UUID> caller) {
        // The log entry is written whether or not a matching completed task is found.
        EventLog.addLogEntry(LogSeverity.Information, "TaskManager: restoring uploaded failed task " + caller.getData().toString());

        // Try and find the task
        Task t = null;
        int i = -1;

        // Loop through the completed tasks, looking for this task.
        for (i=0;i<_completedTasks.size();i++){
            t = _completedTasks.get(i);
            if (t.getTaskQueueId().equals(caller.getData())) break;
            t = null;
        }

        // If found, remove the task from the completed tasks collection, add to the active tasks and rollback the
        // complete
        if (t != null){
            _completedTasks.remove(i);
            // The listener is attached again before the rollback, so status changes from this
            // point reach onPropertyChanged once more.
            t.registerPropertyChangedListener(this);
            t.rollbackComplete();
            // The task returns to the active list, so the user can work on it again.
            _taskList.add(t);

            if (_taskErrorCompletingSupport.hasListeners()) {
                _taskErrorCompletingSupport.fireEvent(new EventObject(t));
            }
        }
    }


}
