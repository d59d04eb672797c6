package com.renvaro.forms.formitems.utils;

/**
 * Sort order for items
 */
public enum ItemSortOrder {

    /**
     * None
     */
    None,

    /**
     * Ascending
     */
    Ascending,

    /**
     * Descending
     */
    Descending
}
