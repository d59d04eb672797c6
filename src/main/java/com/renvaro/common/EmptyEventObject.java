package com.renvaro.common;

import java.util.EventObject;

/**
 * An event object with no payload. EventObject refuses a null source, so a shared placeholder
 * stands in for it.
 */
public class EmptyEventObject extends EventObject
{
  private static final Object NO_SOURCE = new Object();

  public EmptyEventObject()
  {
    super(NO_SOURCE);
  }
}
