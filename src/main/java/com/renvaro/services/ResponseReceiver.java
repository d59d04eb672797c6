/*
 * Callback that is handed the result of a service call.
 */
package com.renvaro.services;

public interface ResponseReceiver<TResult> {
	void receiveResponse(WcfServiceCallResult<TResult> result);
}
