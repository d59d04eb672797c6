package com.renvaro.forms.controls;

import android.app.Fragment;

import com.renvaro.common.ObservableCollection;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.controls.lists.ListItemData;
import com.renvaro.forms.controls.lists.MultiRowControlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This control offers the ability to choose one option from a list of values.
 */
public class SingleOptionListControl extends MultiRowControlBase {

    public SingleOptionListControl(Fragment fragment) {
        super(fragment);

        // Restricts the list to one selected row.
        this.setAllowMultiple(false);
    }

    /**
     * Set the value that is currently selected within the list control.
     *
     * @param newValue
     */
    public void setValue(String newValue) {
        // A null or empty value leaves the current selection unchanged, so this cannot clear a
        // selection.
        if (StringUtility.isNullOrEmpty(newValue)) {
            return;
        }

        List<String> values = new ArrayList<String>();
        values.add(newValue);

        super.setSelectedItems(values);
    }

    /**
     * Get the value that is currently selected within the list control.
     *
     * @return
     */
    public String getValue() {
        List<String> selectedValues = this.getSelectedItemValues();

        // Returns null when nothing is selected. Otherwise returns the first selected value.
        if (selectedValues.size() == 0) {
            return null;
        }

        return selectedValues.get(0);
    }

    public void setItems(ObservableCollection<String> items) {
        Collection<ListItemData> itemsConverted = new ArrayList<ListItemData>();

        // Each string is both the name and the value. The checked state is left as ListItemData
        // sets it.
        for (String obj : items) {
            ListItemData item = new ListItemData();
            item.setName(obj);
            item.setValue(obj);

            itemsConverted.add(item);
        }

        this.setItems(itemsConverted);
    }

}
