package com.renvaro.forms.listeners;

/**
 * A listener capable of responding to changes in an item on a group.
 */
public interface GroupFormItemUpdatedListener {

    /**
     * Receives the event's source object, not the event itself.
     */
    void onGroupFormItemUpdated(Object source);
}
