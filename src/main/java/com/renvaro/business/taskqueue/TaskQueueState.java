package com.renvaro.business.taskqueue;

/**
 * The base state which describes a task queue state
 */
abstract class TaskQueueState {
	
	/**
	 * Process the state and allow the state machine to advance to another state
	 * 
	 * @param taskQueueStateMachine
	 * 		The state machine instance currently being used to advance updates to the task queue
	 * 
	 * @return
	 * 		True if the state machine should continue
	 */
	public boolean process(TaskQueueStateMachine taskQueueStateMachine) {
		// The base state does no work and keeps the machine looping. Subclasses set the next state
		// before returning true.
		return true;
	}
}
