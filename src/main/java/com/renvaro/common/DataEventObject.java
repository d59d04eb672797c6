package com.renvaro.common;

import java.util.EventObject;

/**
 * An event object that carries a typed payload.
 */
public class DataEventObject<T> extends EventObject
{
  private final T _data;

  public DataEventObject(Object source, T data)
  {
    super(source);
    _data = data;
  }

  public T getData()
  {
    return _data;
  }
}
