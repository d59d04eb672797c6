package com.renvaro.forms.javascript;

/**
 *         Represents a provider that can retrieve user properties.
 */
public interface IUserPropertiesProvider {

    /**
     * Retrieves the value of a user-property.
     *
     * @param propertyName The name of the property to retrieve the value of.
     * @return The value of the named property.
     */
    public String getProperty(String propertyName);
}
