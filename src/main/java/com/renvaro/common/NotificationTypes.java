/*
 * String constants that name notification types; the private constructor keeps the class from
 * being instantiated. Some names differ from their values, such as ReferenceData holding
 * "RefData".
 */
package com.renvaro.common;

public class NotificationTypes
{
  public static final String Message = "Message";
  public static final String ReferenceData = "RefData";
  public static final String Task = "Task";
  public static final String WorkPool = "WorkPool";
  public static final String DeviceSettings = "DeviceSettings";
  public static final String RefreshWidget = "RefreshWidget";
  public static final String LogUploadRequest  = "RequestLog";
  public static final String UserProperties  = "UserProperties";
  public static final String Test = "Test";


  private NotificationTypes()
  {

  }

}
