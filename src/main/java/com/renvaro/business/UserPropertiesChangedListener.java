package com.renvaro.business;

/**
 * Provides a listener contract for receiving notifications when the collection of user properties has been replaced.
 */
public interface UserPropertiesChangedListener {

  /**
   * Per-property subscriptions live inside a collection, so the new collection starts with none of
   * the old subscribers.
   */
  void onUserPropertiesChanged(UserPropertyCollection newUserProperties);

}
