/*
 * Drives one task queue update as a loop over state objects. Each state does its work, picks the
 * next state through setState, and returns whether the loop should go on. The loop starts in the
 * identification state. States record tasks and errors into one completion details object, which
 * process returns. A terminal state marks the update completed and stops the loop. A throwable
 * escaping any state is logged and handed to a failed state that runs once. Closing stops the loop
 * and closes the current state if it is Closeable.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.common.ListUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * State machine class used for handling state in Task Queue
 */
public class TaskQueueStateMachine implements Closeable {    
    private boolean _closed;
    private TaskQueueState _state;
    private TaskManager _taskManager;
    /**
     * Defaults to false. The identification state reads it when it builds its request, so set it
     * before calling process.
     */
    private boolean _isUserRequestedUpdate;
    private TaskQueueCompletionDetails _completionDetails;
    
    public TaskQueueStateMachine(TaskManager taskManager)
    {
        _closed = false;
        _state = new TaskQueueIdentificationState();
        _taskManager = taskManager;
        _completionDetails = new TaskQueueCompletionDetails();
    }

    TaskManager getTaskManager() {
        return _taskManager;
    }

    public boolean getIsUserRequestedUpdate() {
        return _isUserRequestedUpdate;
    }

    public void setIsUserRequestedUpdate(boolean isUserRequestedUpdate) {
        _isUserRequestedUpdate = isUserRequestedUpdate;
    }

    /**
     * Union of new and updated Tasks
     */
    List<Task> getTasksToAcknowledge() {
        // Each task is logged before the two lists are merged through ListUtility.union.
        for (Task t : _completionDetails.getNewTasks()) {
            EventLog.addLogEntry(LogSeverity.Information, "Acknowledging new task " + t.getTaskQueueId());
        }
        for (Task t : _completionDetails.getUpdatedTasks()) {
            EventLog.addLogEntry(LogSeverity.Information, "Acknowledging updated  task " + t.getTaskQueueId());
        }
        return ListUtility.union(_completionDetails.getNewTasks(), _completionDetails.getUpdatedTasks());
    }

    public boolean getCompleted() {
        // Any status other than NotSet counts as completed, Failed included.
        return _completionDetails.getCompletionStatus() != TaskUpdateCompletionStatus.NotSet;        
    }

    public void setCompleted() {
        // _completionDetails determines the completed status by checking the completion status
        _completionDetails.setCompleted();
    }    
    
    void setState(TaskQueueState state)
    {        
        EventLog.addLogEntry(LogSeverity.Trace, "TaskQueueStateMachine: setting state to " + state.getClass().getName());
        _state = state;
    }
    
    void addNewTask(Task task)
    {
        _completionDetails.addNewTask(task);
    }
    
    void addUpdatedTask(Task task)
    {
        _completionDetails.addUpdatedTask(task);
    }

    void addDeletedTask(Task task)
    {
        _completionDetails.addDeletedTask(task);
    }
    
    void nonFatalError(Throwable error)
    {        
        EventLog.logException(error, "TaskQueueStateMachine: non-fatal error occurred");
        _completionDetails.addException(error, false);
    }
        
    void fatalError(Throwable error)
    {
        // A null error is replaced so the log and the completion details always get an exception
        // with a message.
        if (error == null) {
            error = new TaskQueueUnknownException("Unknown error while processing the TaskQueueStateMachine. This is likely down to a network issue, but no exception was reported.");
            error.fillInStackTrace();
        }    	
        EventLog.logException(error, "TaskQueueStateMachine: Fatal error occurred");        
        // The true flag marks the error as fatal; nonFatalError passes false.
        _completionDetails.addException(error, true);
    }
        
    public TaskQueueCompletionDetails process()
    {        
        try {
            // _closed is checked before each step, so a close stops the loop once the current
            // state returns.
            while ((!_closed) && _state.process(this)) {
                // Do nothing. The states set the state field        	
            }
        } catch(Throwable ex) {
            // If we are here the TaskQueueStateMachine has failed in some way and is unable to continue.
            // Process the exception in a fatal manner.
            EventLog.logException(ex, String.format("Unhandled exception in state %1$s of TaskQueueStateMachine", _state.getClass().getName()));
            // The failed state is given the state that threw. It runs once outside the loop, so a
            // throw from it leaves process.
            setState(new TaskQueueFailedState(ex, _state));
            _state.process(this);
        }
        return _completionDetails;
    }
    
    @Override
    public void close() throws IOException {
        if (!_closed) {
			// Only the current state is closed, and only when it implements Closeable, as the
			// identification state does.
			if ((_state != null) && (_state instanceof Closeable)) {
                Closeable closeableState = (Closeable)_state;
                closeableState.close();
			}

        }
        // Set on every call, so after closing, process returns the details without running any
        // state.
        _closed = true;
    }
}
