package com.renvaro.forms.controls.lists;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This should be used by sub-classes to provide basic handling for displaying
 * multiple options in a table, and flag whether one or multiple selection
 * should be allowed.
 */

public abstract class MultiRowControlBase extends LabelControl implements MultiRowClickListener {

	/**
	 * Null until setItems is called. setItemColours and getSelectedItemValues iterate it without a
	 * null check.
	 */
	private Collection<ListItemData> items;

	/**
	 * Holds one subview per item, in item order. It is emptied and refilled only by recreateView.
	 */
	private Collection<MultiRowSubView> subviews = new ArrayList<>();

	private TableLayout containerLayout;

	private boolean allowMultiple = false;
	private boolean usePushButtons = false;
	private boolean startOnNewLine = false;
	private boolean readOnly = false;

	/**
	 * Items per table row. For example, 5 items with 2 columns give rows of 2, 2 and 1. Values
	 * below 1 never equal rowEntryCount, so every item lands in one row.
	 */
	private int columnCount = 1;

	protected MultiRowControlBase(Fragment fragment) {
		super(fragment);
	}

	protected boolean isAllowMultiple() {
		return allowMultiple;
	}

	protected void setAllowMultiple(boolean allowMultiple) {
		this.allowMultiple = allowMultiple;
	}

	public boolean isUsingPushButtons() {
		return usePushButtons;
	}

	public void setUsingPushButtons(boolean usePushButtons) {
		this.usePushButtons = usePushButtons;
		// Rebuilds every subview so the new input type takes effect.
		this.recreateView();
	}

	protected boolean isStartOnNewLine() {
		return startOnNewLine;
	}

	public void setStartOnNewLine(boolean startOnNewLine) {
		Activity activity = getActivity();
		if (FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on "
					+ this.getClass().getSimpleName());
			return;
		}

		// Only a real change redraws. The redraw replaces the label and containerLayout with
		// freshly inflated views.
		if (startOnNewLine != this.startOnNewLine) {
			this.startOnNewLine = startOnNewLine;
			// Need to re-draw
			createInternalViewContent(activity, (LinearLayout) this.getRootView());
			this.recreateView();
		}
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		this.recreateView();
	}

	/**
	 * Colours are matched to items by position, and the shorter collection wins. With 3 colours
	 * and 5 items, the last two items are not touched. Null or empty sets every item's colour to
	 * null.
	 */
	public void setItemColours(Collection<String> htmlColours) {
		if (htmlColours == null || htmlColours.size() == 0) {
			// Something is required to clear out the colours
			for (ListItemData item : this.items) {
				item.setColour(null);
			}
			this.updateSubviews();
		} else {
			String arrayColours[] = htmlColours.toArray(new String[htmlColours.size()]);
			Collection<ListItemData> items = this.items;
			ListItemData arrayItems[] = items.toArray(new ListItemData[items.size()]);
			for (int count = 0; count < arrayColours.length && count < arrayItems.length; count++) {
				String colour = arrayColours[count];
				arrayItems[count].setColour(colour);
			}
			this.updateSubviews();
		}
	}

	/**
	 * Child classes can change the resource ID to have additional margins. The
	 * XML must contain an id of 'rowscontainer_label' for the label text view
	 * and 'rowscontainer_container' for the table layout.
	 * 
	 * @return Layout ID to inflate, if an alternate is preferred.
	 */
	protected int getContainerLayoutID() {
		return R.layout.element_rowcontainer_wide;
	}

	@Override
	protected View inflateView(Activity activity) {
		// Create a root, but set visibility when displaying it
		LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_empty_root,
				null);
		createInternalViewContent(activity, rootLayout);
		return rootLayout;
	}

	/**
	 * The root is emptied before adding, so it only ever holds one container. getLabelView and
	 * containerLayout then point at the new views.
	 */
	private void createInternalViewContent(Context context, LinearLayout rootLayout) {
		LinearLayout containerView = (LinearLayout) LayoutInflater.from(context).inflate(this.getContainerLayoutID(),
				null);

		this.setLabelView((TextView) containerView.findViewById(R.id.rowscontainer_label));
		this.containerLayout = (TableLayout) containerView.findViewById(R.id.rowscontainer_container);

		rootLayout.removeAllViews();
		rootLayout.addView(containerView);
	}

	public void setItems(Collection<ListItemData> itemDataCollection) {
		this.items = itemDataCollection;
		this.recreateView();
	}

	public Collection<ListItemData> getItems() {
		return this.items;
	}

	/**
	 * Throws for more than one value unless multiple selection is allowed. Values match items
	 * through equals on getValue, taking the first match per value. Unknown values are ignored,
	 * and nothing happens while items is null.
	 */
	public void setSelectedItems(Collection<String> listItemValues) {

		// Check to see if we're allowed to select more than one item
		if (!allowMultiple && listItemValues.size() > 1) {
			throw new IllegalArgumentException("Cannot select multiple items because multiple is disallowed");
		}
		if (items != null) {
			// Build a list of selected ListItemData objects
			List<ListItemData> selectedItems = new ArrayList<ListItemData>();
			for (String selectedValue : listItemValues) {
				for (ListItemData listItem : this.items) {
					if (listItem.getValue().equals(selectedValue)) {
						selectedItems.add(listItem);
						break;
					}
				}
			}

			// Multiple selection only adds checks and never clears items already checked.
			if (allowMultiple) {
				// Simply mark as checked
				for (ListItemData listItem : selectedItems) {
					listItem.setChecked(true);
				}
			} else {
				// Set to checked on this item, and unchecked on the others
				ListItemData selectedItem = selectedItems.size() == 0 ? null : selectedItems.get(0);
				for (ListItemData listItem : this.items) {
					listItem.setChecked(listItem == selectedItem);
				}
			}
			this.updateSubviews();
		}
	}

	public List<String> getSelectedItemValues() {

		List<String> selectedValues = new ArrayList<String>();
		// Work the checked property for each item
		for (ListItemData listItem : this.items) {
			if (listItem.isChecked()) {
				selectedValues.add(listItem.getValue());
			}
		}
		return selectedValues;
	}

	/**
	 * With no activity the previous views stay as they are. containerLayout is set only by
	 * createInternalViewContent, so the view must have been inflated before this runs.
	 */
	private void recreateView() {
		Activity activity = this.getActivity();

		if (FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on "
					+ this.getClass().getSimpleName());
			return;
		}

		this.subviews.clear();
		this.containerLayout.removeAllViews();

		if (null == this.items)
			return;
		TableRow currentRow = null;
		// Position of the current item within its row, counted from 1. It is reset whenever a new
		// row starts.
		int rowEntryCount = 1;
		for (ListItemData data : this.items) {

			// Should this go on a new line?
			if (currentRow == null) {
				currentRow = new TableRow(activity);

				TableLayout.LayoutParams layout = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT);

				this.containerLayout.addView(currentRow, layout);
				rowEntryCount = 1;
			}

			// Layout parameters to use
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);

			// Create the element view
			MultiRowSubView subview = this.getViewForItem(activity, data, this);
			subview.setReadOnly(this.readOnly);
			View v = subview.getView();
			currentRow.addView(v, params);

			this.subviews.add(subview);
			
			if (rowEntryCount == this.columnCount) {
				// Ready for a new row
				currentRow = null;
			} else {
				// Still going with this row
				rowEntryCount++;
			}
		}
	}

	private void updateSubviews() {
		for (MultiRowSubView subview : this.subviews) {
			subview.updateViewFromData();
            subview.setReadOnly(this.readOnly);
		}
	}

	/**
	 * Push buttons take priority over the multiple-selection flag when choosing the input type.
	 */
	protected MultiRowSubView getViewForItem(Activity activity, ListItemData data, MultiRowClickListener clickListener) {

		MultiRowSubView.RadioDisplayMode inputType;

		if (this.usePushButtons) {
			inputType = MultiRowSubView.RadioDisplayMode.BUTTONS;
		} else if (this.allowMultiple) {
			inputType = MultiRowSubView.RadioDisplayMode.LIST_MULTI;
		} else {
			inputType = MultiRowSubView.RadioDisplayMode.LIST_SINGLE;
		}

		MultiRowSubView subview = new MultiRowSubView(activity, data, inputType, clickListener);

		return subview;
	}

	@Override
	protected View getSignificantView() {
		// Focus on the items
		return this.containerLayout;
	}

	/**
	 * @return the containerLayout
	 */
	protected LinearLayout getContainerLayout() {
		return containerLayout;
	}

	/**
	 * @return the subviews
	 */
	protected Collection<MultiRowSubView> getSubviews() {
		return subviews;
	}

	/**
	 * Clicks change the button first, and the data is then read back from it. In single selection
	 * a click on the checked row cannot uncheck it. The loop then sets both button and data on
	 * every row, so exactly one stays checked.
	 */
	@Override
	public void onRowClicked(MultiRowSubView subView) {

		// Work out the checked state
		subView.updateDataFromView();

		if (!subView.getData().isChecked() && !this.allowMultiple) {
			// Cannot uncheck it
			subView.getData().setChecked(true);
			subView.updateViewFromData();
		}

		if (!this.isAllowMultiple()) {
			// Go through them all and make sure only this one is checked
			for (MultiRowSubView subviewToCheck : this.getSubviews()) {

				boolean isChecked = (subviewToCheck == subView);
				subviewToCheck.getButton().setChecked(isChecked);
				// Ensure the value is reflected in the underlying data element
				subviewToCheck.getData().setChecked(isChecked);
			}
		}

		// Set the dirty state
		this.fireValueChangedEvent();
	}
	
	/**
	 * Subviews are refreshed only when the flag actually changes.
	 */
	public void setReadOnly(boolean readOnly) {
		if (this.readOnly != readOnly) {
			this.readOnly = readOnly;
			this.updateSubviews();
		}
	}
	
	public void setExtraSpacing(boolean flag) {
		// Not implemented in this subclass.
	}
	
	public void setLargeButtons(boolean flag){
		// Not implemented in this subclass.
	}
}
