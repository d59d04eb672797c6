package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.List;

/**
 * Provides support to fire a FormSetChangeEvent to listeners events
 */
public class FormSetChangeHandlerSupport extends
    EventListenerSupportBase<FormSetChangeListener, DataEventObject<List<FormDetails>>> {

  /**
   * Fire the form set change event to a handler
   *
   * @param handler the handler that the form set change events should be fired to
   * @param eventArgs the form set change details
   */
  @Override
  protected void fireEvent(FormSetChangeListener handler, DataEventObject<List<FormDetails>>
      eventArgs) {

    // Null data marks the start of a change and maps to onFormSetChanging; a list, even an empty
    // one, maps to onFormSetChanged.
    if (eventArgs.getData() == null) {
      handler.onFormSetChanging();
    } else {
      handler.onFormSetChanged(eventArgs.getData());
    }
  }

}
