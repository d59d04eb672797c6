/*
 * Shows the item groups of a group form item as a table, one text row per shown group followed by
 * a hidden row of edit and remove buttons, and lets the user add, edit or view, and remove groups.
 * itemList mirrors the form item's groups in order, and each entry holds a DisplayItemGroup only
 * while that group is shown; displayItemBindingList holds those display groups in display order
 * and is rebuilt, with the grid, by refreshOnFilterChange. setFormItem must come before show,
 * which loads the groups and registers listeners; hide disposes the display groups and
 * unregisters. Update and collection events are posted to the main looper before lists or views
 * change, while group creation, adding and removal run on a single background thread, and the
 * renderer reports back through the complete and cancelled callbacks.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.NotifyCollectionChangedAction;
import com.renvaro.common.NotifyCollectionChangedEventObject;
import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.groups.DisplayItemGroup;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.listeners.GroupFormItemUpdatedListener;
import com.renvaro.forms.listeners.UpdatedListener;
import com.renvaro.forms.rendering.IFormRenderer;
import com.renvaro.forms.rendering.IRendererAwareControl;
import com.renvaro.forms.rendering.ItemGroupCancelledListener;
import com.renvaro.forms.rendering.ItemGroupCompleteListener;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.structure.IValuedFormItem;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GroupControl extends FormControl implements IGroupControl, IRendererAwareControl, UpdatedListener, CollectionChangedListener, ItemGroupCompleteListener, ItemGroupCancelledListener, GroupFormItemUpdatedListener {

	private LinearLayout rootView;
	private GroupFormItem formItem;
	private boolean readOnly;
	private TableLayout dataGridView;
	private String filterFormItemName;
	private String filterValue;
	private boolean isFilteringEnabled;

	/**
	 * With a core size of zero, a maximum of one and an unbounded queue, the queue never fills, so
	 * at most one worker exists and tasks run one at a time in submission order off the UI thread.
	 */
	private ExecutorService _threadPool = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	private List<String> displayFormItemNames;
	/**
	 * Highlighted data row; in the grid the child right after it is its button row, which
	 * selectRow shows and hides.
	 */
	private TableRow selectedRow;
	private Button addButton;
	private boolean showRemove;
	private boolean showEdit;
	private boolean showAdd;
	private IFormRenderer renderer;
	/**
	 * True when the group open in the renderer was newly created, so onItemGroupComplete must add
	 * it to the form item.
	 */
	private boolean newGroup;
	/**
	 * Group currently open in the renderer; it is written on the executor thread and read in the
	 * complete and cancelled callbacks.
	 */
	FormItemGroup itemGroup;
	/**
	 * One entry per group of the form item, kept in the same order, whether or not the group is
	 * shown.
	 */
	private List<ItemDisplayInfo> itemList;
	/**
	 * Display groups of the shown entries, in itemList order; each one becomes a data row plus a
	 * button row.
	 */
	private List<DisplayItemGroup> displayItemBindingList;

	/**
	 * The id of the control
	 */
	private String id;
	private int visibleRowCount;
	private char itemDelimiter;

	public GroupControl(Fragment fragment) {
		super(fragment);

		displayItemBindingList = new ArrayList<DisplayItemGroup>();
		itemList = new ArrayList<ItemDisplayInfo>();

	}

	@Override
	protected View inflateView(Activity activity) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		rootView = (LinearLayout) layoutInflater.inflate(R.layout.element_group_data_grid, null);

		dataGridView = (TableLayout) rootView.findViewById(R.id.group_data_grid);

		addButton = (Button) rootView.findViewById(R.id.group_add_button);
		addButton.setEnabled(!readOnly);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addButtonClicked();
			}
		});

		return rootView;

	}

	@Override
	protected View getSignificantView() {

		return rootView;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * addButton is only assigned in inflateView, so this must be called after inflation.
	 */
	public void setReadOnly(boolean value) {
		readOnly = value;

		addButton.setEnabled(!readOnly);
	}

	public boolean isShowAddButton() {

		return showAdd;

	}

	/**
	 * Also needs the inflated view; when the value is unchanged, the button's visibility is not
	 * touched.
	 */
	public void setShowAddButton(boolean value) {

		if (value != this.showAdd) {

			this.showAdd = value;

			addButton.setVisibility(value ? View.VISIBLE : View.GONE);
		}

	}

	public boolean isShowEditButton() {
		return showEdit;

	}

	/**
	 * Only stored here; selectRow reads it, so the change shows the next time a row is selected.
	 */
	public void setShowEditButton(boolean value) {

		if (value != this.showEdit) {

			this.showEdit = value;

		}

	}

	public boolean isShowRemoveButton() {
		return showRemove;

	}

	public void setShowRemoveButton(boolean value) {

		if (value != this.showRemove) {

			this.showRemove = value;

		}

	}

	public List<String> getDisplayFormItemNames() {
		return displayFormItemNames;
	}

	/**
	 * The list size sets how many display values are joined into each row's text.
	 */
	public void setDisplayFormItemNames(List<String> value) {
		displayFormItemNames = value;
	}

	// Visible Row Count.

	public int getVisibleRowCount() {

		return visibleRowCount;

	}

	public void setVisibleRowCount(int value) {

		visibleRowCount = value;

	}

	// Filter

	public boolean isFilteringEnabled() {

		return isFilteringEnabled;

	}

	public void setIsFilteringEnabled(boolean value) {
		if (value != this.isFilteringEnabled) {
			this.isFilteringEnabled = value;

			// Re-filtering is skipped while there are no groups.
			if (itemList.size() > 0) {
				refreshOnFilterChange();
			}
		}

	}

	public String getFilterFormItemName() {

		return filterFormItemName;

	}

	/**
	 * value must not be null, because equals is called on it.
	 */
	public void setFilterFormItemName(String value) {

		if (!(value.equals(this.filterFormItemName))) {
			this.filterFormItemName = value;
			if (itemList.size() > 0) {

				refreshOnFilterChange();
			}
		}

	}

	public String getFilterValue() {
		return filterValue;
	}

	/**
	 * value must not be null for the same reason.
	 */
	public void setFilterValue(String value) {

		if (!(value.equals(this.filterValue))) {
			this.filterValue = value;
			// Unlike the other filter setters, this refreshes even when there are no groups.
			refreshOnFilterChange();
		}

	}


	/**
	 * The read-only flag is copied from the form item each time, so a later setReadOnly call can
	 * override it. addButton is checked for null because this may run before inflation.
	 */
	public void setFormItem(GroupFormItem value) {
		if (value == null) {
			throw new IllegalArgumentException("formItem null - Use ClearFormItem() to remove the form item from the control");
		}



		formItem = value;

		this.readOnly = formItem.isReadOnly();

		if (addButton != null) {
			addButton.setEnabled(!readOnly);
		}

	}


	/**
	 * Posted to the main looper because the lists and grid views may only be touched on the UI
	 * thread. When filtering is on and the sender is a tracked group, found by reference, its
	 * display group is added or removed to match the filter before the full rebuild.
	 */
	public void onUpdated(final Object sender) {
		// If this event is called when the FormItem's value changes

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {

				if (isFilteringEnabled()) {

					// Could have been called from a FormItemGroup that is not the
					// FormItemGroups
					// object, in this case just update all
					if (sender instanceof FormItemGroup) {
						FormItemGroup groupObject = (FormItemGroup) sender;
						for (int j = 0;j < itemList.size();j++) {
							ItemDisplayInfo currentItemInfo = itemList.get(j);

							if (currentItemInfo.getItemGroup() == groupObject) {
								// Can display item
								boolean canDisplay = canDisplayItem(groupObject);

								// Check if binding item needs to be added or
								// removed
								if (canDisplay != currentItemInfo.isDisplayed()) {
									// Item not displayed, but can be
									// Add
									if (canDisplay) {
										// Add item and displayItem group to the data grid
										int indexToDisplay = findPositionToDisplayItem(j);
										// Inserted where the next shown later group sits, so the
										// binding list keeps itemList order.
										DisplayItemGroup displayItemGroup = new DisplayItemGroup(groupObject, getDisplayFormItemNames());
										displayItemBindingList.add(indexToDisplay, displayItemGroup);
										currentItemInfo.setDisplayItemGroup(displayItemGroup);
									}
									else
										// Remove
									{
										displayItemBindingList.remove(currentItemInfo.getDisplayItemGroup());
										currentItemInfo.getDisplayItemGroup().dispose();
										currentItemInfo.setDisplayItemGroup(null);
									}
								}
								break;
							}
						}
					}
				}

				// Runs whether or not filtering is on, so changed values are redrawn in the row
				// text.
				refreshOnFilterChange();
			}
		});
	}

	/**
	 * Steps forward from the given entry to the first later entry that is shown and returns that
	 * entry's index in the binding list, or the list size to append when none is found. Example:
	 * shown flags [true, false, false, true] and index 1 make the loop check entry 2, then entry
	 * 3, and return the binding index of entry 3's display group.
	 */
	private int findPositionToDisplayItem(int indexOfNewItem) {
		// Search forwards to find the next item that is displayed
		do {
			if (indexOfNewItem + 1 < itemList.size()) {
				indexOfNewItem++;
			}
			else {
				return displayItemBindingList.size();
			}

			if (itemList.get(indexOfNewItem).isDisplayed()) {
				return displayItemBindingList.indexOf(itemList.get(indexOfNewItem).getDisplayItemGroup());
			}
		} while (true);
	}

	/**
	 * Clear the form item from the control
	 * 
	 *
	 */
	public void clearFormItem() {
		// Only unregisters the listeners; formItem and the lists are kept.
		formItem.unregisterCollectionChangedListener(this);
		formItem.unregisterGroupFormItemUpdatedListener(this);
	}


	@Override
	protected void setControlVisibility(boolean value) {
		// The add button's own visibility is reapplied when the control becomes visible, so
		// showAdd still decides it.
		rootView.setVisibility(value ? View.VISIBLE : View.GONE);
		if (value) {
			addButton.setVisibility(showAdd ? View.VISIBLE : View.GONE);
		}
	}

	public void show() {
		// Every group gets an entry, but only groups that pass the filter, or all groups when
		// filtering is off, get a display group.
		for (FormItemGroup currentGroup : formItem.getItemGroups()) {
			if (!isFilteringEnabled() || canDisplayItem(currentGroup)) {
				DisplayItemGroup displayItemGroup = new DisplayItemGroup(currentGroup, getDisplayFormItemNames());
				displayItemBindingList.add(displayItemGroup);

				ItemDisplayInfo currentItemInfo = new ItemDisplayInfo(displayItemGroup);
				itemList.add(currentItemInfo);
			}
			else {
				ItemDisplayInfo currentItemInfo = new ItemDisplayInfo(currentGroup);
				itemList.add(currentItemInfo);
			}
			// Hidden groups are also listened to, so a value change can bring them back into view.
			currentGroup.registerUpdatedListener(this);
		}

		formItem.registerCollectionChangedListener(this);
		formItem.registerGroupFormItemUpdatedListener(this);

		// Builds the grid rows from the binding list just filled.
		refreshOnFilterChange();

		super.show();
	}

	@Override
	public void hide() {
		// Only shown entries own a display group, so only those are disposed.
		displayItemBindingList.clear();
		for (int j = 0;j < itemList.size();j++) {
			ItemDisplayInfo currentItemInfo = itemList.get(j);
			currentItemInfo.getItemGroup().unregisterUpdatedListener(this);
			if (currentItemInfo.isDisplayed()) {
				currentItemInfo.getDisplayItemGroup().dispose();
			}
		}
		itemList.clear();

		// formItem may not have been set if show never ran.
		if (formItem != null) {
			formItem.unregisterCollectionChangedListener(this);
			formItem.unregisterGroupFormItemUpdatedListener(this);
		}

		super.hide();
	}

	private void refreshOnFilterChange() {
		Activity activity = getActivity();

		// Without a live activity no views can be built, so the lists and grid are left unchanged.
		if (FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
			return;
		}

		// The binding list is rebuilt from scratch in itemList order; each entry's display group
		// is created, disposed or reused to match the current filter.
		displayItemBindingList.clear();

		for (int j = 0;j < itemList.size();j++) {
			ItemDisplayInfo currentItemInfo = itemList.get(j);
			boolean canDisplay = !isFilteringEnabled() || canDisplayItem(currentItemInfo.getItemGroup());

			// Check if binding item needs to be added or removed
			if (canDisplay != currentItemInfo.isDisplayed()) {
				// Item not displayed, but can be
				// Add
				if (canDisplay) {
					DisplayItemGroup displayItemGroup = new DisplayItemGroup(currentItemInfo.getItemGroup(), getDisplayFormItemNames());
					displayItemBindingList.add(displayItemGroup);

					currentItemInfo.setDisplayItemGroup(displayItemGroup);

					if (displayItemGroup.isSelected()) {
						int index = displayItemBindingList.size();
					}
				}
				else // Remove
				{
					// An entry that no longer passes the filter loses its display group, which is
					// what makes isDisplayed false.
					currentItemInfo.getDisplayItemGroup().dispose();
					currentItemInfo.setDisplayItemGroup(null);
				}
			}
			else {
				if (canDisplay) {
					// Entries that stay shown keep their existing display group.
					displayItemBindingList.add(currentItemInfo.getDisplayItemGroup());
				}
			}
		}

		LayoutInflater layoutInflater = LayoutInflater.from(activity);

		// Every display group adds two children, the data row at 2k and its button row at 2k+1,
		// and selectRow depends on this pairing.
		dataGridView.removeAllViews();

		for (final DisplayItemGroup displayItemGroup : displayItemBindingList) {

			TableRow dataRow = new TableRow(activity);
			dataRow.setTag(displayItemGroup);

			TextView textView = (TextView) layoutInflater.inflate(R.layout.element_group_data_grid_item, null);
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < getDisplayFormItemNames().size(); i++) {
				// Each value is followed by the delimiter. Example: two names with values A and B
				// and delimiter ',' give "A,B,", and trimming the last character leaves "A,B".
				builder.append(String.format("%1$s%2$s", displayItemGroup.getDisplayValue(i), itemDelimiter));
			}

			// Remove last item delimiter
			builder.deleteCharAt(builder.length() - 1);

			textView.setText(builder.toString());

			dataRow.addView(textView);

			dataRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectRow(v);
				}
			});

			dataGridView.addView(dataRow);

			TableRow gridButtonRow = new TableRow(activity);

			LinearLayout buttonsView = (LinearLayout) layoutInflater.inflate(R.layout.element_group_data_grid_buttons, null);

			LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER;

			buttonsView.setLayoutParams(lparams);

			gridButtonRow.addView(buttonsView);
			// Button rows stay collapsed until their data row is selected.
			gridButtonRow.setVisibility(View.GONE);

			dataGridView.addView(gridButtonRow);


			// Select row if its group is selected
			if (displayItemGroup.isSelected()) {
				// Selection survives rebuilds through the group's selected flag rather than
				// through the old row view.
				selectRow(dataRow);
			}
		}
	}

	/**
	 * Highlights the row, marks its group as the only selected one in the form item, and sets up
	 * the buttons in the row below it.
	 */
	private void selectRow(View row) {
		Activity activity = getActivity();

		if (FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
			return;
		}

		// Unselect current row
		if (selectedRow != null) {
			selectedRow.setBackgroundColor(Color.TRANSPARENT);

			// Hide button row
			int rowIndex = dataGridView.indexOfChild(selectedRow);

			// After removeAllViews the old row is no longer a child, so indexOfChild returns -1
			// and no button row is hidden.
			if (rowIndex != -1) {
				dataGridView.getChildAt(rowIndex + 1).setVisibility(View.GONE);
			}
		}

		// Select the row clicked
		row.setBackgroundColor(activity.getResources().getColor(R.color.pale_blue));

		selectedRow = (TableRow) row;
		DisplayItemGroup displayItemGroup = (DisplayItemGroup) row.getTag();

		// Mark only the clicked group as selected
		for (FormItemGroup currentItemGroup : formItem.getItemGroups()) {
			// Groups are matched by id, so every other group of the form item has its flag
			// cleared.
			currentItemGroup.setIsSelected(currentItemGroup.getId() == displayItemGroup.getItemGroup().getId());
		}

		// Show Buttons
		TableRow buttonRow = (TableRow) dataGridView.getChildAt(dataGridView.indexOfChild(selectedRow) + 1);

		Button editBtn = (Button) buttonRow.findViewById(R.id.group_edit_button);
		Button removeBtn = (Button) buttonRow.findViewById(R.id.group_remove_button);

		// Enable
		if (isShowEditButton()) {
			// The button reads as view instead of edit when the group forbids editing or the
			// control is read-only; either way it opens the renderer.
			editBtn.setText((!displayItemGroup.isAllowEdit() || readOnly) ? R.string.group_view : R.string.group_edit);
			editBtn.setVisibility(View.VISIBLE);
		}
		else {
			editBtn.setVisibility(View.GONE);
		}

		removeBtn.setVisibility(((displayItemGroup.isAllowRemove() && !readOnly) && isShowRemoveButton()) ? View.VISIBLE : View.GONE);

		// The button row is hidden when neither button would appear, so no empty row is left below
		// the data row.
		if ((editBtn.getVisibility() == View.VISIBLE) || (removeBtn.getVisibility() == View.VISIBLE)) {
			buttonRow.setVisibility(View.VISIBLE);
		}
		else {
			buttonRow.setVisibility(View.GONE);
		}

		// Listeners are set again on each selection; the handlers read selectedRow when clicked,
		// not the group captured here.
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editButtonClicked();
			}
		});

		removeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeButtonClicked();
			}
		});
	}

	/**
	 * Returns true when no filter item name is set, when the group has no such item, or when that
	 * item is not valued. A valued item with a null value fails; otherwise its text is compared
	 * with the filter value ignoring case, so "YES" matches a filter value of "yes".
	 */
	private boolean canDisplayItem(FormItemGroup groupObject) {

		if (StringUtility.isNullOrEmpty(getFilterFormItemName())) {
			return true;
		}
		else {
			// Check field against filter

			FormItem formItem = groupObject.findFormItem(getFilterFormItemName());

			// If not valued form item then can't be filtered
			if (formItem != null) {
				if (formItem instanceof IValuedFormItem) {
					IValuedFormItem valuedFormItem = (IValuedFormItem) formItem;
					Object valueObject = valuedFormItem.getValueObject();

					if (valueObject == null) {
						return false;
					}
					else {
						return valueObject.toString().equalsIgnoreCase(getFilterValue());
					}
				}
			}
			else {
				return true;
			}
		}

		return true;

	}


	/**
	 * Collection changes may arrive on the executor thread, so they are applied on the UI thread,
	 * in order, and the grid is then redrawn.
	 */
	public void onCollectionChanged(final NotifyCollectionChangedEventObject e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				applyCollectionChange(e);
				refreshOnFilterChange();
			}
		});
	}

	/**
	 * Only the first new item of an Add is handled, at the new starting index; Remove uses the old
	 * starting index. Both keep itemList aligned with the form item's order.
	 */
	private void applyCollectionChange(NotifyCollectionChangedEventObject e) {
		if (e.getAction().equals(NotifyCollectionChangedAction.Add)) {
			FormItemGroup currentItem = (FormItemGroup) e.getNewItems()[0];
			currentItem.registerUpdatedListener(this);

			// If filtering enabled and item cannot be displayed
			if (isFilteringEnabled() && !canDisplayItem(currentItem)) {
				ItemDisplayInfo currentItemInfo = new ItemDisplayInfo(currentItem);
				// Inserting at the event's index keeps itemList in the same order as the form
				// item.
				itemList.add(e.getNewStartingIndex(), currentItemInfo);
			}
			else {
				DisplayItemGroup displayItemGroup = new DisplayItemGroup(currentItem, getDisplayFormItemNames());

				ItemDisplayInfo currentItemInfo = new ItemDisplayInfo(displayItemGroup);
				itemList.add(e.getNewStartingIndex(), currentItemInfo);

				// Add new binding item at correct position

				int startingPosition = findPositionToDisplayNewItem(e.getNewStartingIndex());
				displayItemBindingList.add(startingPosition, displayItemGroup);

			}
		}
		else if (e.getAction().equals(NotifyCollectionChangedAction.Remove)) {
			// The entry is read before it is removed so its listener can be unregistered and its
			// display group disposed.
			ItemDisplayInfo itemDisplayInfo = itemList.get(e.getOldStartingIndex());
			itemDisplayInfo.getItemGroup().unregisterUpdatedListener(this);

			if (itemDisplayInfo.isDisplayed()) {
				displayItemBindingList.remove(itemDisplayInfo.getDisplayItemGroup());
				itemDisplayInfo.getDisplayItemGroup().dispose();
				itemDisplayInfo.setDisplayItemGroup(null);
			}

			itemList.remove(e.getOldStartingIndex());
		}
		else if (e.getAction().equals(NotifyCollectionChangedAction.Replace)) {

		}
	}

	/**
	 * Counts shown entries before the given index. Example: entries 0 to 2 with shown flags true,
	 * false, true and index 3 give 2, so the new display group goes after both shown rows.
	 */
	private int findPositionToDisplayNewItem(int indexOfNewItem) {
		int displayIndex = 0;

		for (int j = 0;j < indexOfNewItem;j++) {
			if (itemList.get(j).isDisplayed()) {
				displayIndex++;
			}
		}

		return displayIndex;
	}


	/**
	 * The group is created on the executor thread; the renderer opens it, and newGroup makes
	 * onItemGroupComplete add it to the form item. Without a renderer the group is created but not
	 * opened.
	 */
	private void addButtonClicked() {

		if (readOnly) {
			return;
		}

		_threadPool.execute(new Runnable() {

			public void run() {
				itemGroup = formItem.createItemGroup();

				if (renderer != null) {
					newGroup = true;
					renderer.gotoGroup(getId(), itemGroup);
					renderer.addItemGroupCompleteListener(GroupControl.this);
					renderer.addItemGroupCancelledListener(GroupControl.this);
				}
			}
		});


	}


	private void editButtonClicked() {


		// The selected group is read on the UI thread before the handoff; this needs a selected
		// row, which the edit button's placement in that row's button row ensures.
		final FormItemGroup selectedGroup = ((DisplayItemGroup) selectedRow.getTag()).getItemGroup();

		_threadPool.execute(new Runnable() {

			public void run() {
				itemGroup = selectedGroup;

				if (renderer != null) {
					newGroup = false;
					renderer.gotoGroup(getId(), itemGroup);

					renderer.addItemGroupCompleteListener(GroupControl.this);
					renderer.addItemGroupCancelledListener(GroupControl.this);
				}
			}
		});
	}

	/**
	 * Asks for confirmation, then removes the group on the executor thread and redraws on the UI
	 * thread.
	 */
	private void removeButtonClicked() {
		final Activity activity = getActivity();

		if (FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
			return;
		}

		final DisplayItemGroup item = (DisplayItemGroup) selectedRow.getTag();

		// Rechecked here because the flag may have changed since the button was shown.
		if ((item == null) || !item.isAllowRemove()) {
			return;
		}

		ContextThemeWrapper ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog);
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);

		alert.setTitle("Confirm Deletion").setMessage("Are you sure?").setPositiveButton(R.string.dialog_yes_button_text, new DialogInterface.OnClickListener() {

			// Remove off the UI thread, then refresh on the UI thread
			public void onClick(DialogInterface dialog, int whichButton) {
				_threadPool.execute(new Runnable() {

					public void run() {
						formItem.remove(item.getItemGroup());
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshOnFilterChange();
							}
						});
					}
				});
			}
		}).setNegativeButton(R.string.dialog_no_button_text, null).setCancelable(false);

		alert.show();

	}


	public void setRenderer(IFormRenderer value) {
		renderer = value;
	}

	/**
	 * A new group is added on the executor thread; its selected flag means its row is selected
	 * when a rebuild includes it. The listeners are removed so that each time a group is opened it
	 * adds its own pair.
	 */
	@Override
	public void onItemGroupComplete() {

		if (newGroup) {
			_threadPool.execute(new Runnable() {

				public void run() {
					formItem.add(itemGroup);
				}
			});
		}

		itemGroup.setIsSelected(true);

		refreshOnFilterChange();

		renderer.removeItemGroupCompleteListener(this);
		renderer.removeItemGroupCancelledListener(this);


	}

	/**
	 * A cancelled new group is never added to the form item, so its selected flag has no row to
	 * act on.
	 */
	public void onItemGroupCancelled() {
		if (itemGroup != null) {
			itemGroup.setIsSelected(true);
		}

		refreshOnFilterChange();

		renderer.removeItemGroupCompleteListener(this);
		renderer.removeItemGroupCancelledListener(this);


	}

	/**
	 * Linear search by id over itemList; returns null when no entry matches.
	 */
	private FormItemGroup getItemGroupById(final int itemId) {

		for (ItemDisplayInfo currentItemInfo : itemList) {

			if (currentItemInfo.getItemGroup().getId() == itemId) {
				return currentItemInfo.getItemGroup();
			}
		}

		return null;
	}


	/**
	 * Reopens a group in the renderer: if its id is already in itemList the stored group is
	 * edited, otherwise the given group is opened as a new one and added on completion. Without a
	 * renderer only itemGroup is set.
	 */
	public void loadRetainedGroup(FormItemGroup retainedGroup) {

		itemGroup = getItemGroupById(retainedGroup.getId());

		if (itemGroup == null) {
			if (renderer != null) {
				itemGroup = retainedGroup;
				newGroup = true;
				renderer.gotoGroup(getId(), itemGroup);
				renderer.addItemGroupCompleteListener(this);
				renderer.addItemGroupCancelledListener(this);
			}
		}
		else {
			if (renderer != null) {
				newGroup = false;
				renderer.gotoGroup(getId(), itemGroup);
				renderer.addItemGroupCompleteListener(this);
				renderer.addItemGroupCancelledListener(this);
			}
		}
	}

	public char getItemDelimiter() {
		return itemDelimiter;
	}

	public void setItemDelimiter(char itemDelimiter) {
		this.itemDelimiter = itemDelimiter;
	}

	@Override
	public void onGroupFormItemUpdated(final Object sender) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				refreshOnFilterChange();
			}
		});
	}


	/**
	 * Pairs a form item group with its display group; the entry counts as shown exactly while the
	 * display group is non-null.
	 */
	private class ItemDisplayInfo {

		private FormItemGroup itemGroup;
		private DisplayItemGroup displayItemGroup;

		public FormItemGroup getItemGroup() {
			return itemGroup;
		}

		public void setItemGroup(FormItemGroup value) {
			itemGroup = value;
		}

		public DisplayItemGroup getDisplayItemGroup() {
			return displayItemGroup;
		}

		public void setDisplayItemGroup(DisplayItemGroup value) {
			displayItemGroup = value;
		}

		public boolean isDisplayed() {
			return (displayItemGroup != null);
		}

		/**
		 * The item group is taken from the display group, so the two always refer to the same
		 * group.
		 */
		public ItemDisplayInfo(DisplayItemGroup displayItemGroup) {

			this.displayItemGroup = displayItemGroup;
			itemGroup = displayItemGroup.getItemGroup();
		}

		public ItemDisplayInfo(FormItemGroup itemGroup) {
			setItemGroup(itemGroup);
		}
	}


}
