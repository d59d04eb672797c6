package com.renvaro.common;

/**
 * Receives the changes of an INotifyCollectionChanged collection.
 */
public interface CollectionChangedListener
{
  void onCollectionChanged(NotifyCollectionChangedEventObject e);
}
