/*
 * Supplies device, operating system, application and environment details as strings, and an int
 * answer for whether a named feature is supported.
 */
package com.renvaro.forms.javascript;

public interface ITaskEnvironmentProvider{
    public String getDeviceName();
    public String getOsName();
    public String getOsVersion();
    public String getApplicationName();
    public String getApplicationVersion();
    public String getPackageName();
    public String getEnvironmentName();

    int isSupported(String feature);
}
