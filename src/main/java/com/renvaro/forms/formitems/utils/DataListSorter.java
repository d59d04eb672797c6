/*
 * Sorts a list of name/value pairs in place by name, either ascending or descending, or leaves it
 * as it is when the order is None; sort builds a DataListItemComparer for the chosen order.
 */
package com.renvaro.forms.formitems.utils;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.formitems.DataListFormItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data list sorter
 */
public class DataListSorter {

    /**
     * Sorts the items
     *
     * @param items The items
     * @param sortOrder The sort order
     */
    public static void sort(List<NameValuePair> items, DataListFormItem.ItemSortOrder sortOrder) {
        // With None the incoming order is kept; Collections.sort is stable, so pairs with equal
        // names also keep their relative order.
        if (sortOrder != DataListFormItem.ItemSortOrder.None) {
            Collections.sort(items, new DataListItemComparer(sortOrder));
        }
    }

    public static class DataListItemComparer implements Comparator<NameValuePair> {

        private DataListFormItem.ItemSortOrder _sortOrder;

        public DataListItemComparer(DataListFormItem.ItemSortOrder sortOrder) {
            this._sortOrder = sortOrder;
        }

        @Override
        public int compare(NameValuePair x, NameValuePair y) {
            // Only Ascending compares x to y; any other order swaps the operands, so names "b",
            // "a" come out "a", "b" ascending and "b", "a" descending.
            return _sortOrder == DataListFormItem.ItemSortOrder.Ascending ? x.getName().compareTo(y.getName()) : y.getName().compareTo(x.getName());
        }

    }
}
