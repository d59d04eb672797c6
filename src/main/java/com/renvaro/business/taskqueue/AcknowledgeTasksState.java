/*
 * Task queue state that sends a TaskDelivered event for each task the machine wants acknowledged,
 * carrying the task's JSON and the current time. It then marks the machine completed and moves it
 * to TaskQueueCompletedState. Any throwable sends the machine to TaskQueueFailedState instead.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

class AcknowledgeTasksState extends TaskQueueState implements Closeable {

	private TaskQueueCommsErrorState _commsErrorState;
	private boolean _closed;

	public AcknowledgeTasksState() {
		super();
		_closed = false;
	}

	@Override
	public boolean process(TaskQueueStateMachine machine) {
		EventLog.addLogEntry(LogSeverity.Trace,
				"TaskQueue AcknowledgeTasksState: Process"); //$NON-NLS-1$
		try {
			List<Task> addedTasks = machine.getTasksToAcknowledge();

			for (Task task : addedTasks) {
				TaskEventManager.Instance.sendEvent("TaskDelivered", task //$NON-NLS-1$
						.getWorkingTask(),
						task.getWorkingTask().saveToJson().toString(),
						TaskDataFormat.Json,
						DateTime.now());
			}
			// This is reached only after every event has been sent; a failure partway through
			// skips completion.
			machine.setCompleted();
			machine.setState(new TaskQueueCompletedState());
		} catch (Throwable e) {
			machine.setState(new TaskQueueFailedState(e, this));
		}

		return super.process(machine);
	}

	@Override
	public void close() throws IOException {
		// The _closed flag makes repeated close calls do nothing.
		if (!_closed) {
			if (_commsErrorState != null) {
				_commsErrorState.close();
				_commsErrorState = null;
			}
			_closed = true;
		}
	}
}
