/*
 * Thrown by the identification state when its identify request is cancelled. The message comes
 * from a string resource, and the exception reaches the failed state.
 */
package com.renvaro.business.taskqueue;

class TaskUpdateCancelledException extends Exception {    
	private static final long serialVersionUID = 7604272340419496798L;

	public TaskUpdateCancelledException() {        
    }

    public TaskUpdateCancelledException(String errorMessage) {
        super(errorMessage);        
    }

    public TaskUpdateCancelledException(String errorMessage, Throwable err) {
        super(errorMessage, err);        
    }
}
