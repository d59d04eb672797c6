package com.renvaro.forms.listeners;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

/**
 * Support for listeners responding to a change in an item on a group.
 */
public class GroupFormItemUpdatedSupport extends EventListenerSupportBase<GroupFormItemUpdatedListener, EventObject> {

    @Override
    protected void fireEvent(GroupFormItemUpdatedListener listener, EventObject evt) {
        // Only the event source is forwarded, and no other part of the event reaches listeners.
        listener.onGroupFormItemUpdated(evt.getSource());
    }

}
