/*
 * The kinds of change a collection can report: add, remove, replace and reset.
 */
package com.renvaro.common;

public enum NotifyCollectionChangedAction
{
  Add,
  Remove,
  Replace,
  Reset  
}
