/*
 * Binds a DataListFormItem to the shared list box behaviour. The rows come from the name/value
 * pairs of the item's data list, optionally sorted. The chosen value is read from and written to
 * the item's own value. setItem has to run before the control is attached, since building the rows
 * reads the stored item.
 */
package com.renvaro.forms.formelements;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.controls.SingleOptionListControl;
import com.renvaro.forms.controls.lists.ListItemData;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.formitems.utils.DataListSorter;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List box bound to a DataListFormItem: one row per entry of the item's data list, in the item's
 * sort order, showing the entry's name and storing its value.
 */
@FormElementType(name = "Listbox")
public class DataBoundListBoxElement extends ListBoxCommonImpl {
    /**
     * Null until setItem runs, and the row and value methods dereference it.
     */
    private DataListFormItem formItem;

    public DataBoundListBoxElement(Block block) {
        super(block);
    }

    @Override
    public FormItem getItem() {
        return formItem;
    }

    @Override
    public void setItem(FormItem item) {
        // instanceof is false for null, so a null item is rejected here as well.
        if (!(item instanceof DataListFormItem))
            throw new IllegalArgumentException("DataBoundListBoxElement expects a DataListFormItem");

        formItem = (DataListFormItem) item;
    }

    /**
     * Sorts a copy, so the form item's own list keeps its order.
     */
    @Override
    protected void setControlItems(SingleOptionListControl control) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(formItem.getDataList().getItems());
        // With None the rows keep the data list's order.
        if (formItem.getSortOrder() != DataListFormItem.ItemSortOrder.None)
            DataListSorter.sort(pairs, formItem.getSortOrder());

        Collection<ListItemData> items = new ArrayList<ListItemData>();
        for (NameValuePair pair : pairs) {
            // Rows are built fresh on every call, unchecked and with no colour. Which row is
            // chosen comes from the value set afterwards.
            ListItemData item = new ListItemData();
            item.setName(pair.getName());
            item.setValue(pair.getValue());
            items.add(item);
        }
        // Replaces all of the control's rows. The base class calls this again when the data source
        // or sort order property changes.
        control.setItems(items);
    }

    @Override
    protected boolean isItemListProperty(String propertyName) {
        // A change to either property makes the base class rebuild the rows and reselect the
        // item's value.
        return DataListFormItem.DataSourcePropertyName.equals(propertyName)
                || DataListFormItem.SortOrderPropertyName.equals(propertyName);
    }

    @Override
    protected String getFormItemValue() {
        return formItem.getValue();
    }

    @Override
    protected void setFormItemValue(String value) {
        // The base class calls this with its guard flag set, so a Value notification raised by
        // this write is not pushed back into the control.
        formItem.setValue(value);
    }
}
