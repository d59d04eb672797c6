/*
 * Watches the item group currently selected in a group form item and tells its own listeners
 * whenever the selection changes or a watched form item inside the selected group changes value.
 * getValue reads a form item's value from the selected group and records its name as of interest;
 * onSelectedItemChanged then moves the value-change registrations for all recorded names from the
 * old selected group to the new one. The cached selectedItem and the formItemsOfInterest list are
 * shared by these paths, and the constructor subscribes to selection changes at once.
 */
package com.renvaro.forms.formitems.utils;

import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.listeners.SelectedItemChangedListener;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.structure.IGroupFormItem;
import com.renvaro.forms.structure.IValuedFormItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class GroupSelectedItemSubscription implements SelectedItemChangedListener, FormItemValueChangedListener {

    /**
     * Names recorded by getValue, each at most once thanks to the contains checks; they are
     * re-subscribed on every selection change.
     */
    private List<String> formItemsOfInterest = new ArrayList<String>();
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and notifications go out
     * in no set order.
     */
    public Collection<GroupSelectedItemSubscriptionValueChangedListener> valueChangedListeners = new HashSet<GroupSelectedItemSubscriptionValueChangedListener>();

    private IGroupFormItem groupFormItem;
    
    /**
     * Cached selection; it is kept so onSelectedItemChanged can unregister from the items of the
     * group that was selected before the change.
     */
    private FormItemGroup selectedItem;

    public GroupSelectedItemSubscription(IGroupFormItem groupFormItem) {
        this.groupFormItem = groupFormItem;
        this.selectedItem = groupFormItem.getSelectedItem();
        groupFormItem.registerSelectedItemChangedListener(this);
    }

    public void registerValueChangedListener(GroupSelectedItemSubscriptionValueChangedListener valueChangedListener) {
        this.valueChangedListeners.add(valueChangedListener);
    }

    public void unregisterChangedListener(GroupSelectedItemSubscriptionValueChangedListener valueChangedListener) {
        this.valueChangedListeners.remove(valueChangedListener);
    }
    
    public String getGroupFormItemName() {
        return groupFormItem.getName();
    }

    @Override
    public void onSelectedItemChanged() {

        // Detach from the old group's watched items first, so value changes in a group that is no
        // longer selected stop raising notifications.
        if (this.selectedItem != null) {
            for (String formItemOfInterest : this.formItemsOfInterest) {

                FormItem fi = this.selectedItem.findFormItem(formItemOfInterest);
                if (fi instanceof IValuedFormItem) {
                    IValuedFormItem valuedFormItem = (IValuedFormItem) fi;
                    valuedFormItem.unregisterFormItemValueChangedListener(this);
                }
            }
        }

        // Names whose item is missing or not valued in the new group are skipped here, whereas
        // getValue throws for them.
        this.selectedItem = this.groupFormItem.getSelectedItem();
        if (this.selectedItem != null) {
            for (String formItemOfInterest : this.formItemsOfInterest) {

                FormItem fi = this.selectedItem.findFormItem(formItemOfInterest);
                if (fi instanceof IValuedFormItem) {
                    IValuedFormItem valuedFormItem = (IValuedFormItem) fi;
                    valuedFormItem.registerFormItemValueChangedListener(this);
                }
            }
        }

        // Listeners are notified on every selection change, even when the new selection is null,
        // since values read through getValue may now differ.
        onValueChanged();
    }

    @Override
    public void onFormItemValueChanged(FormItem formItem, Object oldValue) {
        // The item and old value are ignored; listeners only learn that something may have changed
        // and must call getValue again.
        onValueChanged();
    }

    private void onValueChanged() {
        for (GroupSelectedItemSubscriptionValueChangedListener valueChangedListener : this.valueChangedListeners) {
            valueChangedListener.onGroupSelectedItemSubscriptionValueChanged();
        }
    }
    
    public String getValue(String formItemName)
    {
        // With nothing selected the name is still recorded, so it gets subscribed once a group is
        // selected, and an empty string is returned meanwhile.
        if (this.selectedItem == null)
        {
            if (!this.formItemsOfInterest.contains(formItemName))
                this.formItemsOfInterest.add(formItemName);

            return "";
        }
        else
        {
            FormItem fi = this.selectedItem.findFormItem(formItemName);
            // instanceof binds tighter than ==, so this reads as "not a valued item", which also
            // covers a null result from findFormItem.
            if (fi instanceof IValuedFormItem == false)
                throw new IllegalArgumentException(String.format("Cannot find form item '%1$s' in group %2$s", formItemName, this.groupFormItem.getName()));

            IValuedFormItem valuedFormItem = (IValuedFormItem)fi;

            // Registering only on the first request keeps this subscription from being added twice
            // to the same form item.
            if (!this.formItemsOfInterest.contains(formItemName))
            {
                valuedFormItem.registerFormItemValueChangedListener(this);
                this.formItemsOfInterest.add(formItemName);
            }

            // The returned text is the form item's toString result.
            return valuedFormItem.toString();
        }

    }
    

}
