/*
 * Lookups a task can make for the current user's details and for shared stored values.
 */
package com.renvaro.business.forms;

public interface ITaskEnvironment {

    public String getUserName();

    public String getUserDisplayName();

    public String getUserProperty(String propertyName);

    public String getSharedStorageValue(String key);

}
