/*
 * Runs task synchronisation passes on a pool thread so that at most one synchronisation pass runs
 * at a time and at most one further request waits. synchroniseTasks either starts a worker from
 * Idle or parks a request in a single pending slot. The worker runs one TaskQueueStateMachine per
 * request, then drains that slot under the same lock before going back to Idle. Listeners hear
 * when a pass starts, when tasks change after a pass or a form change, and when tasks are reset.
 * The TaskManager is shared with callers and receives task-completed listeners directly.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskCompletedEventListener;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.util.EventObject;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

/**
 * Provides a mechanism to synchronise tasks with web services
 */
class TaskUpdateScheduler {

    /**
     * A cached pool, but a worker is started only from Idle and runs the whole chain of queued
     * passes, so at most one of its threads does synchronisation at a time.
     */
    private ExecutorService _threadPool = Executors.newCachedThreadPool();
    /**
     * Guards _state and _pendingRequest. Both synchroniseTasks and the worker's drain step take
     * it, so a new request is either queued for the running worker or starts a new one.
     */
    private Object _lockObject = new Object();
    private State _state = State.Idle;
    /**
     * A single-slot queue that holds at most one waiting request, or null when nothing waits.
     */
    private TaskUpdateRequest _pendingRequest;
    private TaskUpdateCompletedListenerSupport _updatedEventSupport = new TaskUpdateCompletedListenerSupport();
    private TaskUpdatingEventListenerSupport _updatingEventSupport = new TaskUpdatingEventListenerSupport();
    private TasksResetEventListenerSupport _resetEventSupport = new TasksResetEventListenerSupport();
    private TaskManager _taskManager;
    /**
     * Result of the most recent finished pass, or null until one finishes. It is sent with every
     * update-completed event, including those raised after form changes.
     */
    private TaskQueueCompletionDetails _lastUpdateDetails;
    /**
     * Set only when a pass ends with at least partial success, so a failed pass leaves the
     * previous time in place.
     */
    private DateTime _lastRetrieved;

    public TaskUpdateScheduler() {
        _taskManager = new TaskManager();
    }

    public void registerTaskUpdatedListener(TaskUpdateCompletedListener listener) {
        _updatedEventSupport.registerListener(listener);
    }

    public void unregisterTaskUpdatedListener(TaskUpdateCompletedListener listener) {
        _updatedEventSupport.unregisterListener(listener);
    }

    public void registerTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _updatingEventSupport.registerListener(listener);
    }

    public void unregisterTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _updatingEventSupport.unregisterListener(listener);
    }

    public void registerTasksResetListener(TasksResetEventListener listener) {
        _resetEventSupport.registerListener(listener);
    }

    public void unregisterTasksResetListener(TasksResetEventListener listener) {
        _resetEventSupport.unregisterListener(listener);
    }

    public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskManager.registerTaskCompletedListener(listener);
    }

    public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskManager.unregisterTaskCompletedListener(listener);
    }

    /**
     * Runs under the task manager's monitor, which refreshTaskList holds too: form-set changes are
     * delivered on pool threads at once, and a pass must not rewrite a task file while another pass
     * or a refresh reads it.
     */
    public void updateTasksAfterFormChange() {
        synchronized (getTaskManager()) {
            boolean taskUpdated = false;
            for (Task task : getTaskManager().getAllTasks()) {
                // The call comes before the flag so that every task is updated. With the flag
                // first, short-circuiting would skip all tasks after the first one that changed.
                if (task.updateTaskAfterFormChange() || taskUpdated) {
                    taskUpdated = true;
                }
            }

            // Fires one completed event for the whole sweep, and none if no task changed.
            if (taskUpdated) {
                onUpdateCompleted();
            }
        }
    }

    public void wipeTasksFromOldServiceOrUser() {
        _taskManager.wipeTasksFromOldServiceOrUser();
        // Fired on the calling thread after the wipe returns.
        _resetEventSupport.fireEvent(new EventObject(this));
    }

    public boolean isUpdateInProgress() {
        return _state == State.Processing;
    }

    public DateTime getLastRetrieved() {
        return _lastRetrieved;
    }

    public TaskManager getTaskManager() {
        return _taskManager;
    }

    public TaskQueueCompletionDetails getLatestUpdateDetails() {
        return _lastUpdateDetails;
    }

    /**
     * Example: while a pass runs, a call with true and then one with false leave a single pending
     * request with true. The false call is dropped, and the worker runs one more pass afterwards.
     */
    public void synchroniseTasks(boolean userRequested) {
        synchronized (_lockObject) {
            if (_state == State.Idle) {
                startProcessingThread(new TaskUpdateRequest(userRequested));
            } else {
                if (_pendingRequest == null) {
                    _pendingRequest = new TaskUpdateRequest(userRequested);
                }
            }
        }
    }

    /**
     * The caller must hold _lockObject. Setting Processing before submitting makes concurrent
     * calls queue their request rather than start a second worker.
     */
    private void startProcessingThread(final TaskUpdateRequest request) {
        _state = State.Processing;
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                processUpdateRequests(request);
            }
        });
    }

    private void processUpdateRequests(TaskUpdateRequest firstRequest) {
        TaskUpdateRequest currentRequest = firstRequest;

        // Runs one pass per iteration and stops only when the pending slot is found empty.
        while (true) {
            try {
                onUpdating();

                updateTasks(currentRequest.isUserRequested());
            } catch (RuntimeException e) {
                EventLog.addLogEntry(LogSeverity.Information, "Task update pass failed: " + e);
            }

            // Reading the slot, clearing it and switching to Idle happen under the lock
            // synchroniseTasks uses. A request added before this block is run by this worker; one
            // added after it starts a new worker.
            synchronized (_lockObject) {
                TaskUpdateRequest request = _pendingRequest;

                _pendingRequest = null;

                if (request == null) {
                    _state = State.Idle;
                    return;
                }

                currentRequest = request;
            }
        }
    }

    private void updateTasks(boolean isUserRequested) {
        // A fresh state machine is used for each pass and is closed in the finally block whether
        // or not processing throws.
        TaskQueueStateMachine stateMachine = new TaskQueueStateMachine(_taskManager);
        try {
            stateMachine.setIsUserRequestedUpdate(isUserRequested);
            EventLog.addLogEntry(LogSeverity.Information, "Starting task state machine " + stateMachine.hashCode());
            _lastUpdateDetails = stateMachine.process();
            // Compares the numbers from value(), so any status whose value is at least
            // PartialSuccess's counts as a successful retrieval.
            if (_lastUpdateDetails.getCompletionStatus().value() >= TaskUpdateCompletionStatus.PartialSuccess.value()) {
                _lastRetrieved = DateTime.now();
            }
            // Skipped if process throws, so listeners only hear about passes that returned
            // details.
            onUpdateCompleted();
        } finally {
            try {
                stateMachine.close();
                EventLog.addLogEntry(LogSeverity.Information, "Done with task state machine " + stateMachine.hashCode());
            } catch (IOException e) {
                // failures while closing the state machine are ignored
            }
        }
    }

    private void onUpdating() {
        // Avoids building an event object when nobody is listening.
        if (_updatingEventSupport.hasListeners()) {
            _updatingEventSupport.fireEvent(new EventObject(this));
        }
    }

    private void onUpdateCompleted() {
        if (_updatedEventSupport.hasListeners()) {
            _updatedEventSupport.fireEvent(new DataEventObject<>(this, _lastUpdateDetails));
        }
    }

    private enum State {
        Idle, Processing

    }

    /**
     * Carries only whether the user asked for the pass. One object exists per started or queued
     * request.
     */
    private class TaskUpdateRequest {
        private final boolean _isUserRequested;

        public boolean isUserRequested() {
            return _isUserRequested;
        }

        public TaskUpdateRequest(boolean isUserRequested) {
            _isUserRequested = isUserRequested;
        }

    }


}
