package com.renvaro.business;

import java.util.EventObject;

/**
 * Defaults to succeeded with no exception.
 */
public class WaitCompletedEventObject extends EventObject {

  private static final long serialVersionUID = 2799549468041460299L;
  private boolean _succeeded = true;
  private Throwable _exception = null;


  public WaitCompletedEventObject(Object sender) {
    super(sender);
  }

  public WaitCompletedEventObject(Object sender, Throwable exception) {
    super(sender);
    // Succeeded is true exactly when the exception is null, so passing null gives the same event
    // as the one-argument constructor.
    _succeeded = !(exception != null);
    _exception = exception;
  }

  /**
   * Identifies if the asynchronous request was successful.  This does not guarantee the outcome of the request, only that the async call
   * did not throw an exception (such as a network failure).
   * If this is false, the exception property should be populated.
   */
  public boolean getSucceeded() {
    return _succeeded;
  }

  /**
   * Each setter changes only its own field, so a caller changing one should update the other to
   * match.
   */
  public void setSucceeded(boolean value) {
    _succeeded = value;
  }

  /**
   * If the asynchronous request failed, this should hold the resulting exception.
   * NB: Even if this is populated, it does not guarantee the outcome of the request.
   */
  public Throwable getException() {
    return _exception;
  }

  public void setException(Throwable value) {
    _exception = value;
  }
}
