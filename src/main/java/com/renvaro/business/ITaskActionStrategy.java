/*
 * Declares permission checks a strategy answers per Task, plus an updated-listener type and its
 * support class.
 */
package com.renvaro.business;

import com.renvaro.business.tasks.Task;
import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public interface ITaskActionStrategy {

	boolean canViewDetails(Task task);

	boolean canBeOpened(Task task);

	boolean canBeDeleted(Task task);

	int getReasonForUnopenableTask(Task task);

	public static interface UpdatedListener {

        void onUpdated(EventObject e);
    }

	@SuppressWarnings("serial")
	public static class UpdatedListenerSupport extends EventListenerSupportBase<UpdatedListener, EventObject> {

	    @Override
	    protected void fireEvent(final UpdatedListener listener, final EventObject param) {
	        listener.onUpdated(param);
	    }
	}
}
