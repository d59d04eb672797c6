package com.renvaro.services;

/**
 * The result of a service call indicating the result code and any additional
 * data returned.
 * 
 * @param <TResult> The type of the additional data returned with the result.
 *
 */
public class WcfServiceCallResult<TResult>
{
	/**
	 * Only stored. Nothing here ties it to the state held by WcfServiceCallInfo.
	 */
	private Object _state;
	/**
	 * Starts false and no constructor changes it, so callers must call setSucceeded explicitly.
	 */
	private boolean _succeeded = false;
	/**
	 * Independent of the result. Nothing stops both from being set, or neither.
	 */
	private Throwable _exception;
	private TResult _result;
	

	/**
	 * Creates a new, empty instance of the generic WCF service call result.
	 */
	public WcfServiceCallResult()
	{
	}

	/**
	 * Creates a new, instance of the <code>WcfServiceCallResult</code> with the
	 * specified result data. The <code>succeeded</code> property remains
	 * <code>false</code>.
	 * 
	 * @param result The call result data.
	 */
	public WcfServiceCallResult(TResult result)
	{
		// Setting a result does not mark the call as succeeded.
		_result = result;
	}

	/**
	 * Gets the user state associated with the call to the service.
	 */
	public Object getUserState()
	{
		return _state;
	}
	
	/**
	 * Sets the user state associated with the call to the service.
	 */
	public void setUserState(Object state)
	{
		_state = state;
	}

	/**
	 * Gets a value indicating whether the call to the service was successful.
	 */
	public boolean getSucceeded()
	{
		return _succeeded;
	}

	/**
	 * Sets a value indicating whether the call to the service was successful.
	 */
	public void setSucceeded(boolean success)
	{
		_succeeded = success;
	}

	/**
	 * Gets the exception thrown by the service call if it failed to succeed.
	 */
	public Throwable getException()
	{
		return _exception;
	}
	
	/**
	 * Sets the exception indicating the reason that the service call failed.
	 */
	public void setException(Throwable exception)
	{
		_exception = exception;
	}

	/**
	 * Gets the results returned from the service associated with this call. 
	 */
	public TResult getResult()
	{
		return _result;
	}
	
	/**
	 * Sets the results to return from the service associated with this call. 
	 */
	public void setResult(TResult result)
	{
		_result = result;
	}
}
