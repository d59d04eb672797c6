/*
 * Lets CollectionChangedListener instances subscribe to and unsubscribe from collection change
 * notifications.
 */
package com.renvaro.common;

public interface INotifyCollectionChanged
{
  void registerCollectionChangedListener(CollectionChangedListener listener);
  
  void unregisterCollectionChangedListener(CollectionChangedListener listener);
}
