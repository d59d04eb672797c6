package com.renvaro.selfservice;

/**
 * Interface for listening to changes to the settings which affect application user properties
 */
public interface ApplicationUserPropertiesListener {
    /**
     * Has no arguments, so implementers must re-read the properties they need.
     */
    void onApplicationUserPropertiesChanged();
}
