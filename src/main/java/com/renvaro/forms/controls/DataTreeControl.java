/*
 * Presents a single-choice pick from a hierarchical DataTree as a label plus a spinner that only
 * ever shows the current item's name. Touching the spinner, or releasing a key on it, opens a
 * TreePickerDialogFragment seeded with the title, data source and last selection. The dialog
 * reports back through onTreeItemSelected, which updates the display and then fires the
 * value-changed event. lastSelection is the one piece of state that the display, the dialog and
 * getValue share, and setDataSource must be called before setValue can look anything up.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvaro.business.forms.datasources.DataTree;
import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.treeview.OnTreeSelectionListener;
import com.renvaro.forms.controls.treeview.TreePickerDialogFragment;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class DataTreeControl extends LabelControl implements
    OnTreeSelectionListener {
  private Spinner spinnerView;
  /**
   * The chosen tree item; it stays null until something is picked or matched, and getValue returns
   * null in that case.
   */
  private DataTreeItem lastSelection = null;
  private DataTree dataSource;
  private String pickerTitle;
  private Activity activity;

  public void setCaptionOnSeparateLine(boolean captionOnSeparateLine) {
    // Dropdowns have no concept of a caption, so ignore this.
  }

public DataTreeControl(Fragment frag) {
    super(frag);
  }

@Override
protected View inflateView(Activity activity) {
    LinearLayout container =
        (LinearLayout) LayoutInflater.from(activity).inflate(
            R.layout.element_spinner,
            null);

    spinnerView = (Spinner) container.findViewById(R.id.spinner);
    this.activity = activity;

    // And create the controls themselves
    {
      TextView label = (TextView) container.findViewById(R.id.label);
      setLabelView(label);
    }
    
    // The spinner never opens its own list; releasing a touch on it shows the
    // tree picker dialog instead, and the touch is consumed.
    spinnerView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
          showDialog();
          return true;
        }
        return false;
      }
    });
    
    // Any key release opens the dialog and is consumed, so keyboard use behaves like a tap;
    // key-down events pass through untouched.
    spinnerView.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
          showDialog();
          return true;
        }
        return false;
      }
    });

    // Restores the shown text when the view is rebuilt: with no selection yet the empty-value
    // string resource is shown, otherwise the stored item's name.
    updateSpinnerToValue(lastSelection);
    return container;
  }
  
  /**
   * Builds a fresh dialog fragment on every call and shows it under the 'tree_dialog' tag; when
   * the hosting fragment has no usable activity it only logs a warning.
   */
  private void showDialog() {
    // Show the tree dialog
    final String fragmentTag = "tree_dialog";
    
    Activity activity = getActivity();
    if (FormControlUtils.isFragmentInvalid(activity))
    {
      String message = "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName();
      EventLog.addLogEntry(LogSeverity.Warning, message);
      return;
    }

    FragmentManager fm = activity.getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    
    TreePickerDialogFragment newFragment =
        new TreePickerDialogFragment(pickerTitle, dataSource, lastSelection, this);
    newFragment.show(ft, fragmentTag);
  }

  public String getValue() {
    return lastSelection == null ? null : lastSelection.getValue();
  }

  /**
   * Looks the string up in the data source; a value with no matching item is ignored, leaving the
   * previous selection and text in place.
   */
  public void setValue(String val) {
    DataTreeItem foundItem = dataSource.findItem(val);
    if (foundItem != null)
      updateSpinnerToValue(foundItem);
  }

  public void setDataSource(DataTree dataSource) {
    this.dataSource = dataSource;
  }

  public void setPickerTitle(String pickerTitle) {
    this.pickerTitle = pickerTitle;
  }

  /**
   * Dialog callback: the display and lastSelection are updated before listeners are notified, so a
   * listener calling getValue sees the new item.
   */
  @Override
  public void onTreeItemSelected(DataTreeItem selectedItem) {
    updateSpinnerToValue(selectedItem);
    fireValueChangedEvent();
  }

  /**
   * Only a non-null item is stored in lastSelection; the spinner gets a one-entry adapter holding
   * just the text to show.
   */
  private void updateSpinnerToValue(DataTreeItem selectedItem) {
    Activity activity = getActivity();
    if (FormControlUtils.isFragmentInvalid(activity))
    {
      String message = "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName();
      EventLog.addLogEntry(LogSeverity.Warning, message);
      return;
    }

    String text;
    if (selectedItem == null) {
      text =
          activity
              .getResources()
              .getString(R.string.treeview_spinner_empty_value);
    } else {
      lastSelection = selectedItem;
      text = selectedItem.getName();
    }

    ArrayAdapter<?> adapter =
        new ArrayAdapter<Object>(
            activity,
            android.R.layout.simple_spinner_dropdown_item,
            new String[] { text });
    spinnerView.setAdapter(adapter);
  }

  /**
   * Builds the tree from a resource id instead of receiving one through setDataSource.
   */
  public void testUsingResourceData(int resourceId) {
    setDataSource(new DataTree(resourceId));
  }
}
