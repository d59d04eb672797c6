/*
 * Shows the item groups of a group form item as a table, one row per group, with an optional
 * filter that hides groups whose named form item does not hold the filter value. itemList mirrors
 * the form item's groups in order and records whether each has a display object.
 * displayItemBindingList holds only the displayed ones in the same order, and
 * refreshOnFilterChange rebuilds both it and the table from itemList. Add, edit and remove run on
 * a single worker thread and hand navigation to the renderer. Results come back through the
 * complete, cancelled, collection-changed and updated callbacks, which redraw on the main looper.
 * setFormItem must precede show, and inflateView must run before setters that touch the add
 * button.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.NotifyCollectionChangedAction;
import com.renvaro.common.NotifyCollectionChangedEventObject;
import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.groups.DisplayItemGroup;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.formelements.GroupDataGridColumnDefinition;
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

public class GroupDataGridControl
        extends FormControl
        implements IGroupControl, IRendererAwareControl, UpdatedListener,
                   CollectionChangedListener, ItemGroupCompleteListener, ItemGroupCancelledListener, GroupFormItemUpdatedListener {
    private String id;
    private List<GroupDataGridColumnDefinition> displayColumns;
    private char itemDelimiter;
    private int visibleRowCount;
    private boolean isFilteringEnabled;
    private String filterFormItemName;
    private String filterValue;
    private TableLayout dataGridView;
    private LinearLayout rootView;
    private Button addButton;
    /**
     * The highlighted data row; its button row is always the next child of dataGridView.
     */
    private TableRow selectedRow;
    private boolean showAdd;
    private boolean showEdit;
    private boolean showRemove;
    /**
     * Display objects for the groups that pass the filter, in itemList order; also the lock
     * guarding both lists.
     */
    private List<DisplayItemGroup> displayItemBindingList;
    /**
     * One entry per group of the form item, in the same order, so collection-change indices can be
     * applied to it directly.
     */
    private List<ItemDisplayInfo> itemList;
    private boolean readOnly;
    private GroupFormItem formItem;
    private IFormRenderer renderer;
    /**
     * The group being added or edited through the renderer; set by worker tasks and read again in
     * the complete and cancelled callbacks.
     */
    FormItemGroup itemGroup;
    /**
     * True when itemGroup was newly created and must be added to formItem on completion, false
     * when it already belongs there.
     */
    private boolean newGroup;

    /**
     * Runs worker tasks one at a time in submission order: no core threads, at most one thread
     * that is not kept when idle, and an unbounded queue.
     */
    private ExecutorService _threadPool = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public GroupDataGridControl(Fragment parentFragment) {
        super(parentFragment);
        displayItemBindingList = new ArrayList<>();
        itemList = new ArrayList<>();
    }

    @Override
    protected View inflateView(Activity activity) {
        rootView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_group_data_grid, null);
        dataGridView = rootView.findViewById(R.id.group_data_grid);
        addButton = rootView.findViewById(R.id.group_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addButtonClicked();
            }
        });
        return rootView;
    }

    @Override
    protected View getSignificantView() {
        return rootView;
    }

    public String getId() { return id; }
    public void setId(String value) { this.id = value; }

    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean value) {
        readOnly = value;
        // addButton is dereferenced, so inflateView must already have run.
        addButton.setEnabled(!value);
    }

    public boolean isShowAddButton() { return showAdd; }
    public void setShowAddButton(boolean value) {
        if (value != showAdd)
        {
            showAdd = value;
            addButton.setVisibility((showAdd) ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowEditButton() { return showEdit; }
    public void setShowEditButton(boolean value) {
        if (value != showEdit)
        {
            // Takes effect the next time a row is selected; no redraw is triggered.
            showEdit = value;
        }
    }

    public boolean isShowRemoveButton() { return showRemove; }
    public void setShowRemoveButton(boolean value) {
        if (value != showRemove)
        {
            // Takes effect the next time a row is selected; no redraw is triggered.
            showRemove = value;
        }
    }

    /**
     * Column names are passed to each new DisplayItemGroup in displayColumns order, the same order
     * used for the header cells.
     */
    public List<String> getDisplayFormItemNames() {
        List<String> items = new ArrayList<>();
        for (GroupDataGridColumnDefinition col: displayColumns) {
            items.add(col.getFormItemName());
        }
        return items;
    }

    public List<GroupDataGridColumnDefinition> getDisplayColumns() { return displayColumns; }
    public void setDisplayColumns(List<GroupDataGridColumnDefinition> value) { this.displayColumns = value; }

    public int getVisibleRowCount() { return visibleRowCount; }
    public void setVisibleRowCount(int value) { this.visibleRowCount = value; }

    public boolean isFilteringEnabled() { return isFilteringEnabled; }

    /**
     * With no groups listed there is nothing to re-filter, so the rebuild is skipped.
     */
    public void setIsFilteringEnabled(boolean value) {
        if (value != this.isFilteringEnabled)
        {
            isFilteringEnabled = value;
            if (this.itemList.size() > 0) {
                refreshOnFilterChange();
            }
        }
    }

    public String getFilterFormItemName() { return filterFormItemName; }
    public void setFilterFormItemName(String value) {
        // value must be non-null because equals is called on it.
        if (!value.equals(this.filterFormItemName))
        {
            this.filterFormItemName = value;
            if (this.itemList.size() > 0) {
                refreshOnFilterChange();
            }
        }
    }

    public String getFilterValue() { return filterValue; }
    public void setFilterValue(String value) {
        // Unlike the two setters above, this rebuilds even while itemList is empty; value must be
        // non-null.
        if (!value.equals(this.filterValue))
        {
            this.filterValue = value;
            refreshOnFilterChange();
        }
    }

    public void setFormItem(GroupFormItem value) {
        if (value == null){
            throw new IllegalArgumentException("formItem null - Use ClearFormItem() to remove the form item from the control");
        }
        this.formItem = value;
        // The form item's read-only flag replaces any earlier setReadOnly value; the button is
        // only updated if the view already exists.
        readOnly = value.isReadOnly();
        if (addButton != null) {
            addButton.setEnabled(!readOnly);
        }
    }

    /**
     * Runs on the main looper because it touches views. When filtering, it finds the sender's
     * entry in itemList and, if its pass or fail result flipped, inserts or removes its display
     * object at the matching place in displayItemBindingList. The full rebuild after the lock then
     * redraws the table.
     */
    @Override
    public void onUpdated(Object sender) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (displayItemBindingList){
                    if (isFilteringEnabled()) {
                        if (sender instanceof FormItemGroup) {
                            FormItemGroup grp = (FormItemGroup)sender;
                            for (int i = 0; i < itemList.size(); i++) {
                                ItemDisplayInfo info = itemList.get(i);
                                if (info.getItemGroup() == grp) {
                                    boolean showItem = canDisplayItem(grp);
                                    if (showItem != info.isDisplayed()){
                                        if (showItem) {
                                            int index = findPositionToDisplayItem(i);
                                            DisplayItemGroup display = new DisplayItemGroup(grp, getDisplayFormItemNames());
                                            displayItemBindingList.add(index, display);
                                            info.setDisplayItemGroup(display);
                                        }
                                        else {
                                            displayItemBindingList.remove(info.getDisplayItemGroup());
                                            info.getDisplayItemGroup().dispose();
                                            info.setDisplayItemGroup(null);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                refreshOnFilterChange();
            }
        });
    }

    /**
     * Returns where the entry at forIndex belongs in displayItemBindingList: the binding index of
     * the next displayed entry after it, or the end when none follows. Example: itemList [A shown,
     * B hidden, C shown] gives bindings [A, C]; for B at index 1 the search finds C at binding
     * index 1, so B goes in at 1, giving [A, B, C].
     */
    private int findPositionToDisplayItem(int forIndex) {
        for (int i = forIndex + 1; i < itemList.size(); i++) {
            if (itemList.get(i).isDisplayed()) {
                return displayItemBindingList.indexOf(itemList.get(i).getDisplayItemGroup());
            }
        }
        return displayItemBindingList.size();
    }

    public void clearFormItem() {
        // Only the collection listener is dropped; the group-updated and per-group listeners stay
        // until hide.
        formItem.unregisterCollectionChangedListener(this);
    }

    @Override
    protected void setControlVisibility(boolean visible) {
        rootView.setVisibility((visible) ? View.VISIBLE : View.GONE);

        // Re-applies showAdd so the add button stays hidden when it is turned off.
        if (visible) {
            addButton.setVisibility((!showAdd) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds one itemList entry per group, giving a display object only to groups that pass the
     * filter, then listens to each group and to the form item for later changes. formItem must
     * already be set.
     */
    @Override
    public void show(){
        synchronized(displayItemBindingList){
            List<FormItemGroup> formItems = formItem.getItemGroups();
            for (FormItemGroup i : formItems){
                if (isFilteringEnabled() && !canDisplayItem(i)) {
                    itemList.add(new ItemDisplayInfo(i));
                }
                else {
                    DisplayItemGroup display = new DisplayItemGroup(i, getDisplayFormItemNames());
                    displayItemBindingList.add(display);
                    itemList.add(new ItemDisplayInfo(display));
                }
                // Hidden groups are watched too, so a value change can bring them back into view.
                i.registerUpdatedListener(this);
            }
            formItem.registerCollectionChangedListener(this);
            formItem.registerGroupFormItemUpdatedListener(this);
        }

        refreshOnFilterChange();

        super.show();
    }

    /**
     * Undoes show: disposes every display object, unregisters each group and the form item, and
     * empties both lists so a later show starts from scratch.
     */
    @Override
    public void hide()
    {
        synchronized (displayItemBindingList) {
            displayItemBindingList.clear();
            for (int i = 0; i < itemList.size(); i++) {
                ItemDisplayInfo info = itemList.get(i);
                info.getItemGroup().unregisterUpdatedListener(this);
                if (info.isDisplayed()) {
                    info.getDisplayItemGroup().dispose();
                }
            }
            itemList.clear();
            if (formItem != null) {
                formItem.unregisterCollectionChangedListener(this);
                formItem.unregisterGroupFormItemUpdatedListener(this);
            }
            super.hide();
        }
    }

    /**
     * First rebuilds displayItemBindingList from itemList: it creates display objects for entries
     * that now pass the filter, disposes those that no longer do and keeps the rest, so the list
     * follows itemList order. It then recreates the table: a bold header row at child 0, then for
     * each displayed group a data row followed by its hidden button row. With no valid activity it
     * logs a warning and changes nothing.
     */
    private void refreshOnFilterChange(){
        synchronized (displayItemBindingList) {
            Activity activity = getActivity();
            if (FormControlUtils.isFragmentInvalid(activity)) {
                EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
                return;
            }

            displayItemBindingList.clear();
            for (int i = 0; i < itemList.size(); i++) {
                ItemDisplayInfo info = itemList.get(i);
                // With filtering off every entry counts as shown.
                boolean showItem = !isFilteringEnabled() || canDisplayItem(info.getItemGroup());
                if (showItem != info.isDisplayed()) {
                    if (showItem) {
                        DisplayItemGroup display = new DisplayItemGroup(info.getItemGroup(), getDisplayFormItemNames());
                        displayItemBindingList.add(display);
                        info.setDisplayItemGroup(display);

                        if (display.isSelected()) {
                            int pos = displayItemBindingList.size();
                        }
                    }
                    else {
                        info.getDisplayItemGroup().dispose();
                        info.setDisplayItemGroup(null);
                    }
                }
                else if (showItem) {
                    displayItemBindingList.add(info.getDisplayItemGroup());
                }
            }

            LayoutInflater inflater = LayoutInflater.from(activity);

            dataGridView.removeAllViews();
            TableRow headerRow = new TableRow(activity);

            for (GroupDataGridColumnDefinition col : displayColumns) {
                TextView text = (TextView) inflater.inflate(R.layout.element_group_data_grid_item, null);
                text.setText(col.getDisplayName());
                text.setTypeface(Typeface.DEFAULT_BOLD);
                headerRow.addView(text);
            }
            dataGridView.addView(headerRow);

            // Only the last column stretches to take the remaining width.
            dataGridView.setColumnStretchable(displayColumns.size() - 1, true);

            for (DisplayItemGroup i : displayItemBindingList) {
                TableRow tableRow = new TableRow(activity);
                // The tag lets selectRow and the edit and remove handlers find the group behind a
                // row.
                tableRow.setTag(i);
                for (int col = 0; col < displayColumns.size(); col++) {
                    TextView text = (TextView) inflater.inflate(R.layout.element_group_data_grid_item, null);
                    text.setText(i.getDisplayValue(col));
                    tableRow.addView(text, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                }
                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectRow(view);
                    }
                });
                dataGridView.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // The button row spans all columns and stays hidden until its data row is
                // selected; selectRow finds it at the data row's index plus one.
                TableRow buttonRow = new TableRow(activity);
                LinearLayout buttonLayout = (LinearLayout)inflater.inflate(R.layout.element_group_data_grid_buttons, null);
                TableRow.LayoutParams grpParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                grpParams.span = displayColumns.size();
                buttonLayout.setLayoutParams(grpParams);
                buttonRow.addView(buttonLayout);
                buttonRow.setVisibility(View.GONE);
                dataGridView.addView(buttonRow);

                // Restores the highlight and buttons for a group still marked selected after the
                // rebuild.
                if (i.isSelected()) {
                    selectRow(tableRow);
                }
            }
        }
    }

    /**
     * Moves the highlight to the given data row and marks the matching group selected in the form
     * item. It then shows that row's edit and remove buttons as the flags allow.
     */
    private void selectRow(View view) {
        Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        if (selectedRow != null) {
            selectedRow.setBackgroundColor(Color.TRANSPARENT);

            // After a rebuild the old row is no longer a child, so indexOfChild gives -1 and there
            // is nothing to hide.
            int index = dataGridView.indexOfChild(selectedRow);
            if (index != -1) {
                dataGridView.getChildAt(index + 1).setVisibility(View.GONE);
            }
        }

        //Mark the selected row
        view.setBackgroundColor(ColorUtils.setAlphaComponent(activity.getResources().getColor(R.color.ftss_text_colour), 30));
        // The highlight above is the text colour at alpha 30 of 255, a faint tint.
        selectedRow = (TableRow)view;

        //Set selected item in form items
        DisplayItemGroup selected = (DisplayItemGroup)view.getTag();
        List<FormItemGroup> groups = formItem.getItemGroups();
        for (FormItemGroup i : groups) {
            // Groups with the selected id are flagged and all others cleared.
            i.setIsSelected(i.getId() == selected.getItemGroup().getId());
        }

        //Show edit/remove buttons if applicable
        int index = dataGridView.indexOfChild(selectedRow);
        TableRow buttonRow = (TableRow)dataGridView.getChildAt(index + 1);
        Button editButton = buttonRow.findViewById(R.id.group_edit_button);
        Button removeButton = buttonRow.findViewById(R.id.group_remove_button);

        if (isShowEditButton()) {
            // The button reads as view when the group disallows editing or the control is
            // read-only; either way it opens the group.
            editButton.setText((selected.isAllowEdit() && !readOnly) ? R.string.group_edit : R.string.group_view);
            editButton.setVisibility(View.VISIBLE);
        }
        else {
            editButton.setVisibility(View.GONE);
        }

        removeButton.setVisibility((selected.isAllowRemove() && !readOnly && isShowRemoveButton()) ? View.VISIBLE : View.GONE);

        // The row is shown only when at least one of its buttons is.
        if (editButton.getVisibility() == View.VISIBLE || removeButton.getVisibility() == View.VISIBLE) {
            buttonRow.setVisibility(View.VISIBLE);
        }
        else {
            buttonRow.setVisibility(View.GONE);
        }

        // Listeners are set again on each selection; the handlers read selectedRow when clicked.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editButtonClicked();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeButtonClicked();
            }
        });
    }

    /**
     * Decides whether a group passes the filter. It passes when no filter item name is set, when
     * the group lacks that item, or when the item holds no value. It fails on a null value.
     * Otherwise the value's text must equal filterValue ignoring case, so YES passes a filter of
     * yes, and a null filterValue never matches.
     */
    private boolean canDisplayItem(FormItemGroup itemGrp) {
        if (StringUtility.isNullOrEmpty(getFilterFormItemName())) {
            return true;
        }

        FormItem item = itemGrp.findFormItem(getFilterFormItemName());
        if (item != null) {
            if (!(item instanceof IValuedFormItem)) {
                return true;
            }

            Object val = ((IValuedFormItem)item).getValueObject();
            if (val == null) {
                return false;
            }

            return val.toString().equalsIgnoreCase(getFilterValue());
        }

        return true;
    }

    /**
     * Keeps itemList aligned with the form item's groups. Add reads only the first new item and
     * inserts it at the reported index, placing its display object after the displayed entries
     * before it. Remove drops the entry at the old index and disposes its display object. The
     * table redraw is posted afterwards.
     */
    @Override
    public void onCollectionChanged(NotifyCollectionChangedEventObject args)
    {
        synchronized (displayItemBindingList) {
            if (args.getAction().equals(NotifyCollectionChangedAction.Add)) {
                FormItemGroup grp = (FormItemGroup) args.getNewItems()[0];
                // Registered before the filter check so a hidden group can later become visible.
                grp.registerUpdatedListener(this);
                if (isFilteringEnabled() && !canDisplayItem(grp)) {
                    itemList.add(args.getNewStartingIndex(), new ItemDisplayInfo(grp));
                }
                else {
                    DisplayItemGroup display = new DisplayItemGroup(grp, getDisplayFormItemNames());
                    itemList.add(args.getNewStartingIndex(), new ItemDisplayInfo(display));
                    int addIndex = findPositionToDisplayNewItem(args.getNewStartingIndex());
                    displayItemBindingList.add(addIndex, display);
                }
            } else if (args.getAction().equals(NotifyCollectionChangedAction.Remove)) {
                ItemDisplayInfo info = itemList.get(args.getOldStartingIndex());
                info.getItemGroup().unregisterUpdatedListener(this);
                if (info.isDisplayed()) {
                    displayItemBindingList.remove(info.getDisplayItemGroup());
                    info.getDisplayItemGroup().dispose();
                    info.setDisplayItemGroup(null);
                }
                itemList.remove(args.getOldStartingIndex());
            } else if (args.getAction().equals(NotifyCollectionChangedAction.Replace)) {

            }
        }
        // The change may arrive on the worker thread, so the redraw is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshOnFilterChange();
            }
        });
    }

    /**
     * Counts displayed entries before index, which is the binding position for the entry at that
     * index. Example: itemList [A shown, B hidden, X new at 2] gives 1, so X goes in right after
     * A.
     */
    private int findPositionToDisplayNewItem(int index) {
        int count = 0;
        for (int i = 0; i < index; i++) {
            if (itemList.get(i).isDisplayed()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Ignored when read-only. On the worker thread it creates a new group, flags it as new and
     * navigates to it, then waits for the complete or cancelled callback. Without a renderer the
     * group is created but nothing else happens.
     */
    private void addButtonClicked() {
        if (readOnly) {
            return;
        }
        _threadPool.execute(new Runnable() {
           @Override
           public void run() {
               itemGroup = formItem.createItemGroup();

               if (renderer != null) {
                   newGroup = true;
                   renderer.gotoGroup(getId(), itemGroup);
                   renderer.addItemGroupCompleteListener(GroupDataGridControl.this);
                   renderer.addItemGroupCancelledListener(GroupDataGridControl.this);
               }
           }
        });
    }

    private void editButtonClicked() {
        // The selected group is read on the calling thread before the worker runs, so a later
        // selection cannot change which group opens; selectedRow is set whenever the edit button
        // is visible.
        final FormItemGroup selectedGroup = ((DisplayItemGroup)selectedRow.getTag()).getItemGroup();
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                itemGroup = selectedGroup;

                if (renderer != null) {
                    newGroup = false;
                    renderer.gotoGroup(getId(), itemGroup);
                    renderer.addItemGroupCompleteListener(GroupDataGridControl.this);
                    renderer.addItemGroupCancelledListener(GroupDataGridControl.this);
                }
            }
        });
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled. On yes, the group is removed
     * from the form item on the worker thread and the table is then redrawn on the UI thread.
     * Nothing happens for a row without a tag or a group that disallows removal.
     */
    private void removeButtonClicked() {
        Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        DisplayItemGroup item = (DisplayItemGroup)selectedRow.getTag();
        if (item == null) {
            return;
        }

        if (item.isAllowRemove()) {
            ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Confirm Deletion")
                    .setMessage("Are you sure?")
                    .setPositiveButton(R.string.dialog_yes_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int button) {
                            _threadPool.execute(new Runnable() {
                                @Override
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
                    })
                    .setNegativeButton(R.string.dialog_no_button_text, null)
                    .setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void setRenderer(IFormRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Called when the renderer finishes with itemGroup. A new group is queued for adding on the
     * worker thread, so the refresh below can run before it reaches itemList. Both listeners are
     * removed each time, matching the pair added by every navigation.
     */
    @Override
    public void onItemGroupComplete() {
        if (newGroup) {
            _threadPool.execute(new Runnable() {
                @Override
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
     * A cancelled new group is never added; the group is still marked selected and the listeners
     * are removed as on completion.
     */
    @Override
    public void onItemGroupCancelled() {
        if (itemGroup != null) {
            itemGroup.setIsSelected(true);
        }
        refreshOnFilterChange();

        renderer.removeItemGroupCompleteListener(this);
        renderer.removeItemGroupCancelledListener(this);
    }

    /**
     * Linear search of itemList by id; returns null when no entry matches.
     */
    private FormItemGroup getItemGroupById(int id) {
        FormItemGroup grp = null;
        for (ItemDisplayInfo i : itemList) {
            if (i.getItemGroup().getId() == id) {
                grp = i.getItemGroup();
                break;
            }
        }
        return grp;
    }

    /**
     * Reopens a group handed back after the renderer's state was retained. A group already in
     * itemList is edited in place; an unknown one is treated as new and added on completion. It
     * runs on the calling thread, and without a renderer it only updates itemGroup.
     */
    @Override
    public void loadRetainedGroup(FormItemGroup value) {
        itemGroup = getItemGroupById(value.getId());
        if (itemGroup == null) {
            if (renderer != null) {
                itemGroup = value;
                newGroup = true;

                renderer.gotoGroup(getId(), itemGroup);
                renderer.addItemGroupCompleteListener(GroupDataGridControl.this);
                renderer.addItemGroupCancelledListener(GroupDataGridControl.this);
            }
        }
        else {
            if (renderer != null) {
                newGroup = false;
                renderer.gotoGroup(getId(), itemGroup);
                renderer.addItemGroupCompleteListener(GroupDataGridControl.this);
                renderer.addItemGroupCancelledListener(GroupDataGridControl.this);
            }
        }
    }

    public char getItemDelimiter() { return itemDelimiter; }
    public void setItemDelimiter(char value) { this.itemDelimiter = value; }

    /**
     * Pairs a form group with its display object; a null display object means the group is
     * currently filtered out.
     */
    private class ItemDisplayInfo {
        private FormItemGroup itemGroup;
        private DisplayItemGroup displayItemGroup;

        public FormItemGroup getItemGroup() { return itemGroup; }
        public void setItemGroup(FormItemGroup value) { this.itemGroup = value; }

        public DisplayItemGroup getDisplayItemGroup() { return displayItemGroup; }
        public void setDisplayItemGroup(DisplayItemGroup value) { this.displayItemGroup = value; }

        public boolean isDisplayed() { return displayItemGroup != null; }

        /**
         * Shown entry: the form group is taken from the display object.
         */
        public ItemDisplayInfo(DisplayItemGroup grp) {
            this.displayItemGroup = grp;
            this.itemGroup = grp.getItemGroup();
        }

        /**
         * Hidden entry, with no display object.
         */
        public ItemDisplayInfo(FormItemGroup value) {
            setItemGroup(value);
        }
    }

    /**
     * Any change reported by the form item redraws the whole table on the main looper.
     */
    @Override
    public void onGroupFormItemUpdated(Object form) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshOnFilterChange();
            }
        });
    }
}
