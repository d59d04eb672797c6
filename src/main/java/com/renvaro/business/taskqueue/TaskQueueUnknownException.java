package com.renvaro.business.taskqueue;

/**
 * Used in place of null exceptions, so should always have at least
 * a message which will be included when logging.
 */
public class TaskQueueUnknownException extends Exception {
	private static final long serialVersionUID = -4777851901614569102L;
	
	public TaskQueueUnknownException(){}
	
	/**
	 * fatalError uses this constructor with a message whenever it is given a null error.
	 */
	public TaskQueueUnknownException(String message){
		super(message);
	}

	public TaskQueueUnknownException(String message, Exception cause){
		super(message, cause);
	}
}
