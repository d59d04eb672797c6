package com.renvaro.forms.javascript;

/**
 * Represents a provider that can retrieve information about the logged in
 * user.
 */
public interface IUserInfoProvider {

    public String getUserName();

    /**
     * Kept separate from getUserName, so the two values can differ.
     */
    public String getUserDisplayName();
}
