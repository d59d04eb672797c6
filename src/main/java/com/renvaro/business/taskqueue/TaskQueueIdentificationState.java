/*
 * Runs the first step of a task queue update. It sends one identify-tasks comms request, built
 * from the machine's task manager and user-requested flag. Depending on the outcome it moves the
 * machine to the downloading, completed, comms error or failed state, and it closes the request
 * whatever the outcome. A comms error state is created on the first failure and reused with the
 * newer exception after that; close releases it.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.IdentifyTasksCommsRequest;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.util.List;

class TaskQueueIdentificationState extends TaskQueueState implements Closeable {

	private static final String _tag = "TaskQueueIdentificationState";
	
	private TaskQueueCommsErrorState _commsErrorState;

	@Override
	public boolean process(TaskQueueStateMachine taskQueueStateMachine) {
		EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: Process");
		try
		{
			// Identify new task updates
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: identifying tasks");
			IdentifyTasksCommsRequest identifyTasksCommsRequest = new IdentifyTasksCommsRequest(taskQueueStateMachine.getTaskManager(), taskQueueStateMachine.getIsUserRequestedUpdate());
			try {
				// The result flags are read as soon as send returns. The finally below closes the
				// request on every path, including the cancellation throw.
				CommsScheduler.Instance.send(identifyTasksCommsRequest);				
				
				// Look at the result
				if (identifyTasksCommsRequest.getCancelled()) {
					EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: request cancelled");
					// Thrown inside the inner try, so the request is closed first. The outer catch
					// then turns this into a TaskQueueFailedState like any other exception.
					throw new TaskUpdateCancelledException(ApplicationBase.getGlobalContext().getString(R.string.business_task_update_cancelled));
				} else {
					if (identifyTasksCommsRequest.getSucceeded()) {
						List<TaskUpdateInfo> updatesToApply = identifyTasksCommsRequest.getTaskUpdates();
						// A null list and an empty list both count as nothing to update and lead
						// to the completed state.
						if ((updatesToApply != null) && (updatesToApply.size() > 0)) {
							EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("TaskQueueIdentificationState: Identified and downloaded %1$s task updates", updatesToApply.size()));
							taskQueueStateMachine.setState(new TaskQueueDownloadingState(updatesToApply));
						} else {
							// There are no task updates
							EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: no task updates");
							taskQueueStateMachine.setState(new TaskQueueCompletedState());
						}
					} else {
						// The identify comms request failed. There are no tasks to update.						
						if (identifyTasksCommsRequest.getException() == null) {
							EventLog.addLogEntry(_tag, LogSeverity.Error, "TaskQueueIdentificationState: failed to get task updates (NO EXCEPTION SUPPLIED)");
						} else {
							EventLog.logException(_tag, LogSeverity.Error, identifyTasksCommsRequest.getException(), "TaskQueueIdentificationState: failed to get task updates");
						}					
						// Ensure we have a comms error state instance
						if (_commsErrorState == null) {
							// The exception passed here can be null, the case logged above. The
							// error state is also given this state.
							_commsErrorState = new TaskQueueCommsErrorState(identifyTasksCommsRequest.getException(), this);
						} else {
							_commsErrorState.setException(identifyTasksCommsRequest.getException());
						}
						taskQueueStateMachine.setState(_commsErrorState);
					}						
				}			
			} finally {	
				identifyTasksCommsRequest.close();
			}				
		} catch(Exception ex) {
			// All exceptions here are considered to be fatal
			taskQueueStateMachine.setState(new TaskQueueFailedState(ex, this));
		}
		
		// The base process returns true, so the machine's loop goes on to run whichever state was
		// just set.
		return super.process(taskQueueStateMachine);
	}
	
	@Override
	public void close() {
		// Clearing the field after closing makes a second close do nothing, and a later failure
		// then builds a fresh error state.
		if (_commsErrorState != null) {
			_commsErrorState.close();
			_commsErrorState = null;
		}
	}
}
