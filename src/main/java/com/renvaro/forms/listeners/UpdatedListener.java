/*
 * Callback that receives the updated object as an untyped target.
 */
package com.renvaro.forms.listeners;

public interface UpdatedListener {
    public void onUpdated(Object target);
}
