package com.renvaro.business.taskqueue;

/**
 * The status of the 'Task Update'
 * 
 * NotSet: Not in a completed state.
 * Failed: A fatal error occurred.
 * PartialSuccess: Some task updates may have succeeded, but there were non fatal errors.
 * Succeeded: Fully updated task list.
 */
public enum TaskUpdateCompletionStatus {
    /**
     * value() returns these numbers. TaskQueueStateMachine.getCompleted treats anything but NotSet
     * as completed.
     */
    NotSet(0),
    Failed(1),
    PartialSuccess(2),
    Succeeded(3);
    
    private int _value;

    TaskUpdateCompletionStatus(int value) {
        this._value = value;        
    }
    
    public int value() {
        return _value;
    }
}
