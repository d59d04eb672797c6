/*
 * Callback invoked when an item group is cancelled; registered through IFormRenderer.
 */
package com.renvaro.forms.rendering;

public interface ItemGroupCancelledListener {
  public void onItemGroupCancelled();
}
