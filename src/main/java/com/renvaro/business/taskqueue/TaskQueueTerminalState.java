/*
 * Base for states that end an update: process marks the machine completed and returns false, which
 * stops the machine's loop.
 */
package com.renvaro.business.taskqueue;

abstract class TaskQueueTerminalState extends TaskQueueState {

	@Override
	public boolean process(TaskQueueStateMachine taskQueueStateMachine) {
		taskQueueStateMachine.setCompleted();
		return false;
	}	
	
	private TaskQueueCompletionDetails _completionDetails;
	
	public TaskQueueCompletionDetails getCompletionDetails(){
		return _completionDetails;
	}
	
	protected void setCompletionDetails( TaskQueueCompletionDetails completionDetails){
		_completionDetails = completionDetails;
	}
}
