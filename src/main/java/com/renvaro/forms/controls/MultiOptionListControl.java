package com.renvaro.forms.controls;

import android.app.Fragment;

import com.renvaro.common.ObservableCollection;
import com.renvaro.forms.controls.lists.ListItemData;
import com.renvaro.forms.controls.lists.MultiRowControlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This control offers the ability to choose one or more options from a list of values.
 */
public class MultiOptionListControl extends MultiRowControlBase {

    public MultiOptionListControl(Fragment fragment) {
        super(fragment);

        // Allows more than one row to be selected.
        this.setAllowMultiple(true);
    }

    /**
     * Set the values that are currently selected within the list control.
     *
     * @param newValue
     */
    public void setSelectedItems(List<String> newValue) {
        super.setSelectedItems(newValue);
    }

    public void setItems(ObservableCollection<String> items) {
        Collection<ListItemData> itemsConverted = new ArrayList<ListItemData>();

        // Each string becomes both the name and the value of a row and starts unchecked. Use
        // setSelectedItems to mark rows afterwards.
        for (String obj : items) {
            ListItemData item = new ListItemData();
            item.setName(obj);
            item.setValue(obj);
            item.setChecked(false);

            itemsConverted.add(item);
        }

        // Hands the converted rows to the Collection<ListItemData> overload.
        this.setItems(itemsConverted);
    }
}
