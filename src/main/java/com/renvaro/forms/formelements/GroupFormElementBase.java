package com.renvaro.forms.formelements;

import com.renvaro.common.ObservableCollection;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

/**
 * Shared settings for group elements. Each setter ignores a value equal to the current one;
 * otherwise it stores it and reports the property name through onElementPropertyChanged.
 */
public abstract class GroupFormElementBase extends BaseFormElement implements IElementWithVisibility
{
	private static final String XML_NAME_PROPERTY = "Property";
	private static final String XML_NAME_VALUE = "Value";

	private boolean showEdit;
	private int visibleRowCount;
	private boolean showAdd;
	private boolean showRemove;
	private char itemDelimiter;
	private boolean singleLineDisplay;
	private ObservableCollection<String> displayFormItemNames;
	private boolean isFilteringEnabled;
	private String filterFormItemName;
	private String filterValue;
	private boolean visible;
	private int largeDisplayRowCount;

	public static final String PROPERTY_NAME_SHOW_EDIT = "ShowEdit";
	public static final String PROPERTY_NAME_VISIBLE_ROW_COUNT = "VisibleRowCount";
	public static final String PROPERTY_NAME_LARGE_DISPLAY_ROW_COUNT = "LargeDisplayRowCount";
	public static final String PROPERTY_NAME_SHOW_ADD = "ShowAdd";
	public static final String PROPERTY_NAME_SHOW_REMOVE = "ShowRemove";
	public static final String PROPERTY_NAME_ITEM_DELIMITER = "ItemDelimiter";
	public static final String PROPERTY_NAME_SINGLE_LINE_DISPLAY = "SingleLineDisplay";
	public static final String PROPERTY_NAME_DISPLAY_FORM_ITEM_NAMES = "DisplayFormItemNames";
	public static final String PROPERTY_NAME_IS_FILTERING_ENABLED = "IsFilteringEnabled";
	public static final String PROPERTY_NAME_FILTER_FORM_ITEM_NAME = "FilterFormItemName";
	public static final String PROPERTY_NAME_FILTER_VALUE = "FilterValue";

	/**
	 * Passed as the tokeniser for the displayFormItemNames setter.
	 */
	private static final String ITEM_LIST_SPLIT_CHARS = ";";

	protected GroupFormElementBase(IFormItemContainer container)
	{
		super(container);

		// Defaults: all three buttons shown, one row on each display, a space delimiter, visible,
		// and empty filter strings. Filtering and single-line display start false.
		filterValue = "";
		filterFormItemName = "";
		itemDelimiter = ' ';
		displayFormItemNames = new ObservableCollection<String>();
		showAdd = true;
		showEdit = true;
		showRemove = true;
		visibleRowCount = 1;
		largeDisplayRowCount = 1;
		visible = true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Sets whether the element is visible on the run-time form.
	 * @param visible whether the element is visible.
	 */
	@Override
	@ElementPropertySetter(xmlName = "visible")
	public void setVisible(boolean visible)
	{
		if (visible != this.visible) {
			this.visible = visible;
			// Uses the literal "Visible", not a PROPERTY_NAME constant, so overrides that react to
			// visibility must match this string.
			onElementPropertyChanged("Visible");
		}
	}

	/**
	 * Returns whether to show the edit button on the grid control
	 * @return whether to show the edit button on the grid control
	 */
	public boolean isShowEdit()
	{
		return showEdit;
	}

	/**
	 * Sets whether to show the edit button on the grid control
	 * @param showEdit whether to show the edit button on the grid control
	 */
	@ElementPropertySetter(xmlName = "showEdit")
	public void setShowEdit(boolean showEdit)
	{
		if (showEdit == this.showEdit)
			return;

		this.showEdit = showEdit;
		onElementPropertyChanged(PROPERTY_NAME_SHOW_EDIT);
	}

	/**
	 * Returns the number of rows that should be visible on the small display
	 * @return The number of rows that should be visible on the small display
	 */
	public int getVisibleRowCount()
	{
		return visibleRowCount;
	}

	/**
	 * Sets the number of rows that should be visible on the small display
	 * @param visibleRowCount The number of rows that should be visible on the small display
	 */
	@ElementPropertySetter(xmlName = "visibleRowCount")
	public void setVisibleRowCount(int visibleRowCount)
	{
		// No range check; zero or negative counts are stored as given.
		if (visibleRowCount == this.visibleRowCount)
			return;

		this.visibleRowCount = visibleRowCount;
		onElementPropertyChanged(PROPERTY_NAME_VISIBLE_ROW_COUNT);
	}

	/**
	 * Returns the number of rows that should be visible on the large display
	 * @return The number of rows that should be visible on the large display
	 */
	public int getLargeDisplayRowCount()
	{
		return this.largeDisplayRowCount;
	}

	/**
	 * Sets the number of rows that should be visible on the large display
	 * @param largeDisplayRowCount The number of rows that should be visible on the large display
	 */
	@ElementPropertySetter(xmlName = "largeDisplayRowCount")
	public void setLargeDisplayRowCount(int largeDisplayRowCount)
	{
		if (largeDisplayRowCount == this.largeDisplayRowCount)
			return;

		this.largeDisplayRowCount = largeDisplayRowCount;
		onElementPropertyChanged(PROPERTY_NAME_LARGE_DISPLAY_ROW_COUNT);
	}

	/**
	 * Returns whether to show the add button on the grid control
	 * @return whether to show the add button on the grid control
	 */
	public boolean isShowAdd()
	{
		return showAdd;
	}

	/**
	 * Sets whether to show the add button on the grid control
	 * @param showAdd whether to show the add button on the grid control
	 */
	@ElementPropertySetter(xmlName = "showAdd")
	public void setShowAdd(boolean showAdd)
	{
		if (showAdd == this.showAdd)
			return;

		this.showAdd = showAdd;
		onElementPropertyChanged(PROPERTY_NAME_SHOW_ADD);
	}

	/**
	 * Returns whether to show the remove button on the grid control
	 * @return whether to show the remove button on the grid control
	 */
	public boolean isShowRemove()
	{
		return showRemove;
	}

	/**
	 * Sets whether to show the remove button on the grid control
	 * @param showRemove whether to show the remove button on the grid control
	 */
	@ElementPropertySetter(xmlName = "showRemove")
	public void setShowRemove(boolean showRemove)
	{
		if (showRemove == this.showRemove)
			return;

		this.showRemove = showRemove;
		onElementPropertyChanged(PROPERTY_NAME_SHOW_REMOVE);
	}

	/**
	 * Returns the character to use when delimiting item's property values for display in the grid
	 * @return the character to use when delimiting item's property values for display in the grid
	 */
	public char getItemDelimiter()
	{
		return itemDelimiter;
	}

	/**
	 * Sets the character to use when delimiting item's property values for display in the grid
	 * @param itemDelimiter the character to use when delimiting item's property values for display in the grid
	 */
	@ElementPropertySetter(xmlName = "itemDelimiter", defaultCharIfNoValue = ' ')
	public void setItemDelimiter(char itemDelimiter)
	{
		if (itemDelimiter == this.itemDelimiter)
			return;

		this.itemDelimiter = itemDelimiter;
		onElementPropertyChanged(PROPERTY_NAME_ITEM_DELIMITER);
	}

	/**
	 * Returns whether a single line should be used in the small grid display to
	 * display items or multiple lines if there are fields to display
	 * @return whether a single line should be used in the small grid display to
	 * display items or multiple lines if there are fields to display
	 */
	public boolean isSingleLineDisplay()
	{
		return singleLineDisplay;
	}

	/**
	 * Sets whether a single line should be used in the small grid display to
	 * display items or multiple lines if there are fields to display
	 * @param singleLineDisplay whether a single line should be used in the small grid display to
	 * display items or multiple lines if there are fields to display
	 */
	@ElementPropertySetter(xmlName = "singleLineDisplay")
	public void setSingleLineDisplay(boolean singleLineDisplay)
	{
		if (singleLineDisplay == this.singleLineDisplay)
			return;

		this.singleLineDisplay = singleLineDisplay;
		onElementPropertyChanged(PROPERTY_NAME_SINGLE_LINE_DISPLAY);
	}

	/**
	 * Returns a list of field names to display in the grid control
	 * @return a list of field names to display in the grid control
	 */
	public ObservableCollection<String> getDisplayFormItemNames()
	{
		return displayFormItemNames;
	}

	/**
	 * Sets a list of field names to display in the grid control
	 * @param displayFormItemNames a list of field names to display in the grid control
	 */
	@ElementPropertySetter(xmlName = "displayFormItemNames", stringTokeniser = ITEM_LIST_SPLIT_CHARS)
	public void setDisplayFormItemNames(ObservableCollection<String> displayFormItemNames)
	{
		// Compares references: passing the instance already held raises no change. Changes made
		// inside the collection do not go through this setter.
		if (displayFormItemNames == this.displayFormItemNames)
			return;

		this.displayFormItemNames = displayFormItemNames;
		onElementPropertyChanged(PROPERTY_NAME_DISPLAY_FORM_ITEM_NAMES);
	}

	/**
	 * Returns whether the results should be filtered
	 * @return whether the results should be filtered
	 */
	public boolean isFilteringEnabled()
	{
		return isFilteringEnabled;
	}

	/**
	 * Sets whether the results should be filtered
	 * @param isFilteringEnabled whether the results should be filtered
	 */
	@ElementPropertySetter(xmlName = "isFilteringEnabled")
	public void setIsFilteringEnabled(boolean isFilteringEnabled)
	{
		if (isFilteringEnabled == this.isFilteringEnabled)
			return;

		this.isFilteringEnabled = isFilteringEnabled;
		onElementPropertyChanged(PROPERTY_NAME_IS_FILTERING_ENABLED);
	}

	/**
	 * Returns the name of the field on which the results should be filtered
	 * @return the name of the field on which the results should be filtered
	 */
	public String getFilterFormItemName()
	{
		return filterFormItemName;
	}

	/**
	 * Sets the name of the field on which the results should be filtered
	 * @param filterFormItemName the name of the field on which the results should be filtered
	 */
	@ElementPropertySetter(xmlName = "filterFormItemName")
	public void setFilterFormItemName(String filterFormItemName)
	{
		// The argument must not be null, since equals is called on it.
		if (filterFormItemName.equals(this.filterFormItemName))
			return;

		this.filterFormItemName = filterFormItemName;
		onElementPropertyChanged(PROPERTY_NAME_FILTER_FORM_ITEM_NAME);
	}

	/**
	 * Returns the value to use to filter an item's property
	 * @return the value to use to filter an item's property
	 */
	public String getFilterValue()
	{
		return filterValue;
	}

	/**
	 * Sets the value to use to filter an item's property
	 * @param filterValue the value to use to filter an item's property
	 */
	@ElementPropertySetter(xmlName = "filterValue")
	public void setFilterValue(String filterValue)
	{
		// The argument must not be null, since equals is called on it.
		if (filterValue.equals(this.filterValue))
			return;

		this.filterValue = filterValue;
		onElementPropertyChanged(PROPERTY_NAME_FILTER_VALUE);
	}
}
