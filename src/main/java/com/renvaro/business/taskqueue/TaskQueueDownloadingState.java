/*
 * Walks the received task updates in order. A Deleted update abandons the matching scheduled task.
 * New and Updated updates create or update a task, first fetching the task data through the comms
 * scheduler when the update carries none. Outcomes go to the machine as new, updated or deleted
 * tasks, and a task that cannot be created is reported as a non-fatal error. When a data request
 * fails, the machine is handed a comms error state that later resumes this same state.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.GetTaskDataCommsRequest;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.services.taskqueue.TaskUpdateStatus;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.util.List;

/**
 * The state which takes the {@link TaskUpdateInfo}s and applies them to the
 * tasks.
 */
public class TaskQueueDownloadingState extends TaskQueueState implements Closeable {

	private List<TaskUpdateInfo> _taskUpdates;
	private TaskQueueCommsErrorState _commsErrorState;
	/**
	 * Set by downloadTaskData to make process stop the loop.
	 */
	private boolean _commsFailed;

	TaskQueueDownloadingState(
			List<TaskUpdateInfo> taskUpdates) {
		super();
		_taskUpdates = taskUpdates;
	}

	/**
	 * Applies every update in order, then moves to AcknowledgeTasksState unless a data request
	 * fails with a comms error, which stops the run in the comms error state. Any throwable, including
	 * a cancelled download, moves to TaskQueueFailedState.
	 */
	@Override
	public boolean process(TaskQueueStateMachine machine) {
		try {
			// Reset on each run, because the comms error state hands control back to this same
			// instance for a retry.
			_commsFailed = false;

			// A retry walks the list from the start, so updates handled before the failure are
			// processed again. Updates whose data was already downloaded now carry it and skip the
			// request.
			for (TaskUpdateInfo taskUpdate : _taskUpdates) {
				EventLog.addLogEntry(LogSeverity.Information, "Task update received for " + taskUpdate.getId()); //$NON-NLS-1$

				if (taskUpdate.getStatus() == TaskUpdateStatus.Deleted) {
					Task task = machine.getTaskManager().getTask(taskUpdate.getId());

					// A Deleted update for a missing or unscheduled task is ignored.
					if (task != null && task.getIsScheduled()) {
						task.abandon();
						machine.addDeletedTask(task);
					}
				} else {
					if (taskUpdate.getTaskData() == null) {
						downloadTaskData(machine, taskUpdate);
						if (_commsFailed) {
							// The machine's state is already the comms error state, so
							// AcknowledgeTasksState is skipped.
							return super.process(machine);
						}
					} else {
						processTaskUpdate(taskUpdate, machine);
					}
				}
			}
			machine.setState(new AcknowledgeTasksState());

		} catch (Throwable e) {
			machine.setState(new TaskQueueFailedState(e, this));
		}

		return super.process(machine);
	}

	private void downloadTaskData(TaskQueueStateMachine machine, TaskUpdateInfo taskUpdate)
			throws TaskUpdateCancelledException, FailedToSaveTaskException {
		GetTaskDataCommsRequest request = new GetTaskDataCommsRequest(taskUpdate.getId());

		try {
			CommsScheduler.Instance.send(request);

			// The cancellation exception is caught in process and moves the machine to
			// TaskQueueFailedState.
			if (request.getCancelled()) {
				EventLog.addLogEntry(LogSeverity.Trace, "TaskQueueDownloadingState: request cancelled"); //$NON-NLS-1$
				throw new TaskUpdateCancelledException(ApplicationBase
						.getGlobalContext()
						.getString(
								R.string.business_task_update_cancelled));
			} else {
				if (request.getSucceeded()) {
					// When the request succeeds but has no data, the update stays without data and
					// nothing is recorded for that task.
					if (request.getIsTaskDataAvailable()) {
						taskUpdate.setTaskData(request.getTaskData());
						processTaskUpdate(taskUpdate, machine);
						EventLog.addLogEntry(LogSeverity.Trace, String
								.format(
										"TaskQueueDownloadingState: downloaded data for task %1$s", //$NON-NLS-1$
										taskUpdate.getId().toString()));
					} else {
						// No data is available for this task; not treated
						// as an error.
						EventLog.addLogEntry(
								LogSeverity.Trace,
								String.format(
										"TaskQueueDownloadingState: no task data is available for task Id %1$s", //$NON-NLS-1$
										taskUpdate.getId().toString()));
					}
				} else {
					EventLog.logException(
							LogSeverity.Error,
							request.getException(),
							String.format(
									"TaskQueueDownloadingState: failed to get data for task %1$s", //$NON-NLS-1$
									taskUpdate.getId().toString()));
					// One comms error instance is reused with its exception updated, so close only
					// has one instance to close.
					if (_commsErrorState == null) {
						_commsErrorState = new TaskQueueCommsErrorState(request.getException(), this);
					} else {
						_commsErrorState.setException(request.getException());
					}
					machine.setState(_commsErrorState);
					_commsFailed = true;
				}
			}
		} finally {
			// The request is closed whether the call succeeded, failed or threw.
			request.close();
		}
	}

	private void processTaskUpdate(TaskUpdateInfo taskUpdate, TaskQueueStateMachine machine)
			throws FailedToSaveTaskException {
		// Statuses other than New and Updated are ignored here.
		if (taskUpdate.getStatus() == TaskUpdateStatus.New) {
			Task task = createTask(taskUpdate, machine);
			if (task != null) {
				machine.addNewTask(task);
			}
		} else if (taskUpdate.getStatus() == TaskUpdateStatus.Updated) {
			Task task = machine.getTaskManager().getTask(taskUpdate.getId());

			// An Updated update for an unknown task is skipped without error.
			if (task != null) {
				task.update(taskUpdate);
				machine.addUpdatedTask(task);
			}
		}
	}

	/**
	 * Creation failures are reported to the machine as non-fatal, and the method returns null so
	 * the caller skips adding the task.
	 */
	private static Task createTask(TaskUpdateInfo taskUpdate, TaskQueueStateMachine machine) {
		try {
			return createTask(taskUpdate, machine.getTaskManager());
		} catch (TaskCreationFailedException e) {
			machine.nonFatalError(e);
			return null;
		}
	}

	private static Task createTask(TaskUpdateInfo taskUpdate, TaskManager taskManager)
			throws TaskCreationFailedException {
		try {
			// Any Exception is wrapped with the task id, form type id and original message.
			return taskManager.createTask(taskUpdate);
		} catch (Exception e) {
			throw new TaskCreationFailedException(String.format(
					"An error occurred trying to create task Id %1$s of type %2$s: %3$s", taskUpdate.getId() //$NON-NLS-1$
							.toString(),
					taskUpdate.getFormTypeId(), e.getMessage()), e);
		}
	}

	@Override
	public void close() {
		// Closing the comms error state wakes any thread waiting in it and makes it return false.
		if (_commsErrorState != null) {
			_commsErrorState.close();
			_commsErrorState = null;
		}
	}
}
