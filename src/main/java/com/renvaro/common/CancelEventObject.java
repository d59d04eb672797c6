package com.renvaro.common;

/**
 * An event object whose listeners may veto the action it announces by calling setCancel(true).
 */
public class CancelEventObject<T> extends DataEventObject<T>
{
  private boolean _cancel;

  public CancelEventObject(Object source, T data, boolean cancel)
  {
    super(source, data);
    _cancel = cancel;
  }

  public boolean getCancel()
  {
    return _cancel;
  }

  public void setCancel(boolean cancel)
  {
    _cancel = cancel;
  }
}
