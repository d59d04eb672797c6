/*
 * Lets PropertyChangedListener instances subscribe to and unsubscribe from property change
 * notifications.
 */
package com.renvaro.common;

public interface INotifyPropertyChanged
{
  void registerPropertyChangedListener(PropertyChangedListener listener);
  
  void unregisterPropertyChangedListener(PropertyChangedListener listener);
}
