/*
 * Empty response for the update-task call. It declares zero properties, and each indexed accessor
 * throws IndexOutOfBoundsException for any index. addMapping registers this class under the
 * UpdateTaskResponse element in the tempuri namespace, so an envelope can map that element to this
 * type.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class UpdateTaskResponse extends WcfResponseBase
{
  public static final String MappingName = "UpdateTaskResponse";

  private static final int _count = 0;

  public UpdateTaskResponse()
  {
    super(MappingName);
  }

  static void addMapping(final WcfSoapEnvelope envelope)
  {
    envelope.addMapping("http://tempuri.org/", MappingName, UpdateTaskResponse.class);
  }

  public int getPropertyCount()
  {
    return _count;
  }

  public Object getProperty(final int index)
  {
    throw new IndexOutOfBoundsException();
  }

  public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info)
  {
    throw new IndexOutOfBoundsException();
  }

  public void setProperty(final int index, final Object value)
  {
    throw new IndexOutOfBoundsException();
  }

}
