/*
 * One column of a group data grid: which form item it shows, its header text and its width. Each
 * setter raises a property-change event to registered listeners only when the value differs.
 * saveToXml and loadFromXml write and read the three values as attributes of a Column element, so
 * a saved column loads back with the same values.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.PropertyChangedListener;

import java.beans.PropertyChangeEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupDataGridColumnDefinition implements INotifyPropertyChanged {

    private static final String XML_NAME_COLUMN_WIDTH = "columnWidth";
    private static final String XML_NAME_DISPLAY_NAME = "displayName";
    private static final String XML_NAME_FORM_ITEM_NAME = "formItemName";
    public static final String XML_ELEMENT_NAME = "Column";
    private String formItemName;
    private String displayName;
    /**
     * Stored as given with no range check, and written as decimal text, so 120 becomes "120".
     */
    private int columnWidth;

    private NotifyPropertyChangedListenerSupport propertyChangedSupport = new NotifyPropertyChangedListenerSupport();

    /**
     * The name of the form item to display within the column.
     */
    public String getFormItemName() {
        return formItemName;
    }

    public void setFormItemName(String value) {
        // An event fires only on a real change.
        if (!NullSafeComparison.isEqual(value, formItemName)) {
            formItemName = value;
            onPropertyChanged("FormItemName");
        }
    }

    /**
     * The name to display in the header of the column.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        if (!NullSafeComparison.isEqual(value, displayName)) {
            displayName = value;
            onPropertyChanged("DisplayName");
        }
    }

    /**
     * The width of the column.
     */
    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int value) {
        if (value != columnWidth) {
            columnWidth = value;
            onPropertyChanged("ColumnWidth");
        }
    }

    public Element saveToXml(Document doc) {
        Element element = doc.createElement(XML_ELEMENT_NAME);
        element.setAttribute(XML_NAME_FORM_ITEM_NAME, formItemName);
        element.setAttribute(XML_NAME_DISPLAY_NAME, displayName);
        element.setAttribute(XML_NAME_COLUMN_WIDTH, Integer.toString(columnWidth));
        return element;
    }

    /**
     * Assigns the fields directly instead of calling the setters, so loading raises no change
     * events. A missing columnWidth attribute reads as an empty string and makes Integer.parseInt
     * throw NumberFormatException.
     */
    public void loadFromXml(Element definitionElement)
    {
        formItemName = definitionElement.getAttribute(XML_NAME_FORM_ITEM_NAME);
        displayName = definitionElement.getAttribute(XML_NAME_DISPLAY_NAME);
        columnWidth = Integer.parseInt(
        definitionElement.getAttribute(XML_NAME_COLUMN_WIDTH));
    }

    private void onPropertyChanged(String propertyName) {
        // The event carries null old and new values, so listeners get only the property name, for
        // example "ColumnWidth", and read the value back from the column.
        if (propertyChangedSupport.hasListeners()) {
            propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyName, null, null));
        }
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener propertyChangedListener) {

        propertyChangedSupport.registerListener(propertyChangedListener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener propertyChangedListener) {
        propertyChangedSupport.unregisterListener(propertyChangedListener);
    }
}
