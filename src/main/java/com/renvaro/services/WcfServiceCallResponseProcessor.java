package com.renvaro.services;

/**
 * A processor class used to handle the result of a call to the web service.
 * 	
 */
public interface WcfServiceCallResponseProcessor<TResponse extends WcfResponseBase>
{

	/**
	 * Called to perform processing on the result of a successful call to the
	 * web service.
	 * 
	 * @param info The call info object associated with the call.
	 * @param response The response from the service.
	 */
	public void processResponse(WcfServiceCallInfo<TResponse> info, TResponse response);
	
	/**
	 * Called to perform processing on the result of a failed call to the web
	 * service.
	 * 
	 * @param info The call info object associated with the call.
	 * @param error The throwable describing why the call failed.
	 */
	void processResponse(WcfServiceCallInfo<TResponse> info, Throwable error);

}
