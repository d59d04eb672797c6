/*
 * Event reporting whether an operation succeeded, together with any exception. Success defaults to
 * true, and the one-argument constructor keeps that default.
 */
package com.renvaro.business;

import java.util.EventObject;

public class StatusChangedEventObject extends EventObject {

  private static final long serialVersionUID = 6496720263331456824L;
  private boolean _succeeded = true;
  private Throwable _exception = null;

  public StatusChangedEventObject(Object sender) {
    super(sender);
  }

  public StatusChangedEventObject(Object sender, Throwable exception) {
    super(sender);
    // Only a non-null exception marks failure; passing null leaves succeeded true. The setters can
    // later change either field independently.
    _succeeded = !(exception != null);
    _exception = exception;
  }

  public boolean getSucceeded() {
    return _succeeded;
  }

  public void setSucceeded(boolean value) {
    _succeeded = value;
  }

  public Throwable getException() {
    return _exception;
  }

  public void setException(Throwable value) {
    _exception = value;
  }
}
