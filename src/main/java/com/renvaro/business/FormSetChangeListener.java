package com.renvaro.business;

import java.util.List;

/**
 * Interface for the event listener to the event fired when the set of forms changes.
 */
public interface FormSetChangeListener {
  /**
   * Handle the form set changed event
   */
  void onFormSetChanged(List<FormDetails> details);

  /**
   * Handle the event fired while the form set is being changed
   */
  void onFormSetChanging();
}
