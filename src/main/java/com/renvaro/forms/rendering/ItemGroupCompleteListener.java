/*
 * Callback invoked when an item group completes; registered through IFormRenderer.
 */
package com.renvaro.forms.rendering;

public interface ItemGroupCompleteListener {
  public void onItemGroupComplete();
}
