/*
 * Holds the settings of a group data grid: visibility, add/edit/remove buttons, row counts,
 * filtering, click-once and the list of display columns. Each annotated setter is a target for XML
 * property loading by name. On a real change it reports a PROPERTY_NAME_ constant through
 * onElementPropertyChanged, which subclasses override to push the change to a control. loadFromXml
 * first loads the annotated properties through the superclass and then rebuilds the column list
 * from the Columns element.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.ObservableCollection;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class GroupDataGridFormElementBase extends BaseFormElement implements IElementWithVisibility {

    /**
     * Names reported to onElementPropertyChanged; subclasses compare against these exact strings
     * to tell which setting changed.
     */
    public static final String PROPERTY_NAME_LARGE_DISPLAY_ROW_COUNT = "LargeDisplayRowCount";
    public static final String PROPERTY_NAME_VISIBLE_ROW_COUNT = "VisibleRowCount";
    public static final String PROPERTY_NAME_SHOW_REMOVE = "ShowRemove";
    public static final String PROPERTY_NAME_SHOW_ADD = "ShowAdd";
    public static final String PROPERTY_NAME_SHOW_EDIT = "ShowEdit";
    public static final String PROPERTY_NAME_IS_FILTERING_ENABLED = "IsFilteringEnabled";
    public static final String PROPERTY_NAME_VISIBLE = "Visible";
    public static final String PROPERTY_NAME_FILTER_VALUE = "FilterValue";
    public static final String PROPERTY_NAME_FILTER_FORM_ITEM_NAME = "FilterFormItemName";
    public static final String PROPERTY_NAME_CLICK_ONCE_FORM_ITEM = "ClickOnceFormItem";
    public static final String PROPERTY_NAME_CLICK_ONCE_ENABLED = "ClickOnceEnabled";
    public static final String PROPERTY_NAME_DISPLAY_FORM_ITEM_NAMES = "DisplayFormItemNames";

    private static final String XML_NAME_COLUMNS = "Columns";

    private boolean isFilteringEnabled;
    /**
     * Filter strings start empty rather than null. Buttons and visibility start on, click-once
     * starts off with no item, and both row counts start at 1.
     */
    private String filterValue= "";
    private String filterFormItemName = "";
    private ObservableCollection<GroupDataGridColumnDefinition> displayColumns = new ObservableCollection<GroupDataGridColumnDefinition>();
    private boolean showAdd = true;
    private boolean showEdit = true;
    private boolean showRemove = true;
    private boolean visible = true;
    private boolean clickOnceEnabled;
    private String clickOnceFormItem;
    private int visibleRowCount = 1;
    private int largeDisplayRowCount = 1;

    protected GroupDataGridFormElementBase(IFormItemContainer container) {
        super(container);
    }

    /**
     * Controls whether this element is visible to the end user.
     */
    @ElementPropertySetter(xmlName = "visible")
    @Override
    public void setVisible(boolean value) {
        // Every setter here stores and notifies only when the value differs, so loading the same
        // value again from XML raises no event.
        if (value != this.visible) {
            this.visible = value;
            onElementPropertyChanged(PROPERTY_NAME_VISIBLE);
        }
    }
    @Override
    public boolean isVisible() {
        return visible;
    }

    public boolean isShowEdit() {
        return showEdit;
    }

    /**
     * Enables the developer to change the edit rows feature
     */
    @ElementPropertySetter(xmlName = "showEdit")
    public void setShowEdit(boolean value) {
        if (value != this.showEdit) {
            this.showEdit = value;
            onElementPropertyChanged(PROPERTY_NAME_SHOW_EDIT);
        }
    }

    /**
     * The number of rows to be displayed.
     */
    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    @ElementPropertySetter(xmlName = "visibleRowCount")
    public void setVisibleRowCount(int value) {
        // Any int is accepted, including zero or negative; no range is enforced here.
        if (value != visibleRowCount) {
            this.visibleRowCount = value;
            onElementPropertyChanged(PROPERTY_NAME_VISIBLE_ROW_COUNT);
        }
    }


    /**
     * The number of rows to be displayed at the largest viewing size.
     */
    public int getLargeDisplayRowCount() {
        return largeDisplayRowCount;
    }

    @ElementPropertySetter(xmlName = "largeDisplayRowCount")
    public void setLargeDisplayRowCount(int value) {
        if (value != largeDisplayRowCount) {
            this.largeDisplayRowCount = value;
            onElementPropertyChanged(PROPERTY_NAME_LARGE_DISPLAY_ROW_COUNT);
        }
    }

    public boolean isShowAdd() {
        return showAdd;
    }

    /**
     * Allows the developer to change the add rows feature
     */
    @ElementPropertySetter(xmlName = "showAdd")
    public void setShowAdd(boolean value) {
        if (value != this.showAdd) {
            this.showAdd = value;
            onElementPropertyChanged(PROPERTY_NAME_SHOW_ADD);
        }
    }

    public boolean isShowRemove() {
        return showRemove;
    }

    @ElementPropertySetter(xmlName = "showRemove")
    public void setShowRemove(boolean value) {
        if (value != this.showRemove) {
            this.showRemove = value;
            onElementPropertyChanged(PROPERTY_NAME_SHOW_REMOVE);
        }
    }

    /**
     * The columns that will be displayed in the grid.
     */
    public ObservableCollection<GroupDataGridColumnDefinition> getDisplayColumns() {
        // The live collection is returned, not a copy. loadFromXml refills this same instance, and
        // a subclass hands it to its control.
        return displayColumns;
    }

    public boolean isFilteringEnabled() {
        return isFilteringEnabled;
    }

    @ElementPropertySetter(xmlName = "isFilteringEnabled")
    public void setIsFilteringEnabled(boolean value) {
        if (value != this.isFilteringEnabled) {
            this.isFilteringEnabled = value;
            onElementPropertyChanged(PROPERTY_NAME_IS_FILTERING_ENABLED);
        }
    }


    public String getFilterFormItemName() {
        return filterFormItemName;
    }

    /**
     * The name of the form item to be used as the value for the filter
     */
    @ElementPropertySetter(xmlName="filterFormItemName")
    public void setFilterFormItemName(String filterFormItemName) {
        if (!NullSafeComparison.isEqual(filterFormItemName, this.filterFormItemName)) {
            this.filterFormItemName = filterFormItemName;
            onElementPropertyChanged(PROPERTY_NAME_FILTER_FORM_ITEM_NAME);
        }
    }

    public String getFilterValue() {
        return filterValue;
    }

    /**
     * Setter for the filterValue.
     */
    @ElementPropertySetter(xmlName="filterValue")
    public void setFilterValue(String value) {
        if (!NullSafeComparison.isEqual(value, this.filterValue)) {
            this.filterValue = value;
            onElementPropertyChanged(PROPERTY_NAME_FILTER_VALUE);
        }
    }

    public String getClickOnceFormItem() {
        return clickOnceFormItem;
    }

    /**
     * The name of the click-once form item.
     */
    @ElementPropertySetter(xmlName="clickOnceFormItem")
    public void setClickOnceFormItem(String value) {
        if (!NullSafeComparison.isEqual(value, this.clickOnceFormItem)) {
            this.clickOnceFormItem = value;
            onElementPropertyChanged(PROPERTY_NAME_CLICK_ONCE_FORM_ITEM);
        }
    }

    public boolean isClickOnceEnabled() {
        return clickOnceEnabled;
    }

    /**
     * Whether the click-once feature is enabled.
     */
    @ElementPropertySetter(xmlName = "clickOnceEnabled")
    public void setClickOnceEnabled(boolean value) {
        if (value != this.clickOnceEnabled) {
            this.clickOnceEnabled = value;
            onElementPropertyChanged(PROPERTY_NAME_CLICK_ONCE_ENABLED);
        }
    }

    /**
     * The maximum number of columns that will be displayed in the grid.
     */
    public static final int MAXIMUM_COLUMNS = 12;

    /**
     * Loads this element, including its column definitions, from an XML element.
     *
     * @param groupBlockElement An XML block element to load values from.
     */
    @Override
    public void loadFromXml(Element groupBlockElement) {
        // The superclass load runs first, so annotated properties are set before the columns are
        // rebuilt.
        super.loadFromXml(groupBlockElement);

        // Cleared before reading, so a reload replaces the columns instead of appending to them.
        displayColumns.clear();
        NodeList columnsElements = groupBlockElement.getElementsByTagName(XML_NAME_COLUMNS);
        // A missing Columns element makes item(0) null, which fails instanceof, so the grid is
        // left with no columns and nothing throws.
        if (columnsElements.item(0) instanceof Element) {
            Element columns = (Element)groupBlockElement.getElementsByTagName(XML_NAME_COLUMNS).item(0);
            // Column elements are matched at any depth below the first Columns element and added
            // in document order; two Column children yield two definitions, the first one first.
            NodeList columnElements = columns.getElementsByTagName(GroupDataGridColumnDefinition.XML_ELEMENT_NAME);
            for (int i = 0; i < columnElements.getLength(); i++) {
                Element columnElement = (Element) columnElements.item(i);

                GroupDataGridColumnDefinition column = new GroupDataGridColumnDefinition();
                // Each column is filled before it is added, and its loadFromXml sets fields
                // without firing column events.
                column.loadFromXml(columnElement);
                displayColumns.add(column);

            }
        }

    }
}
