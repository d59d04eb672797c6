/*
 * Called back by GroupSelectedItemSubscription when its selection or a watched value changes; the
 * callback carries no data, so implementers re-read values.
 */
package com.renvaro.forms.formitems.utils;

public interface GroupSelectedItemSubscriptionValueChangedListener {
    void onGroupSelectedItemSubscriptionValueChanged();
}
