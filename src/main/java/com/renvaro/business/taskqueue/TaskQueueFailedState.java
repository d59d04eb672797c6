/*
 * Terminal task queue state that, when processed, reports its stored throwable to the machine as a
 * fatal error before delegating to its base class.
 */
package com.renvaro.business.taskqueue;

class TaskQueueFailedState extends TaskQueueTerminalState {
	private Throwable _exception;

	TaskQueueFailedState(Throwable fatalException, TaskQueueState previousState) {
		super();

		_exception = fatalException;
	}

	@Override
	public boolean process(TaskQueueStateMachine machine) {
		machine.fatalError(_exception);
		return super.process(machine);
	}
}
