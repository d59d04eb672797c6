/*
 * Shows a diagnose button that opens a DoorstepPickerDialogFragment over a DoorstepSchedules data
 * source. It then displays the chosen schedule item as up to five labelled, optionally illustrated
 * level rows plus a location row. The selection and location live in lastSelection and
 * lastLocation; they are set either by the dialog callback, which also fires a value-changed
 * event, or by setValue, which matches stored level strings against the data source without firing
 * one. Every path that changes them ends in updateControlToShowValue, which reads widgets from the
 * root view, so the view must be inflated first.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.business.forms.datasources.DoorstepScheduleItem;
import com.renvaro.business.forms.datasources.DoorstepSchedules;
import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.doorstep.DoorstepPickerDialogFragment;
import com.renvaro.forms.controls.doorstep.OnDoorstepSelectionListener;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.ResourceOrAssetFileRetriever;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class DoorstepControl extends FormControl implements OnDoorstepSelectionListener {
	private String groupName;
	private int currentLevel = 1;
	private GroupFormItem formItem;
	private Button diagnoseButton;
	private String groupItemPrefix;
	private DoorstepSchedules dataSource;
	/**
	 * The schedule item picked or matched; null means nothing has been diagnosed yet, which hides
	 * the confirmation view and gives the button the diagnose text rather than the re-diagnose
	 * text.
	 */
	private DoorstepScheduleItem lastSelection;
	private String lastLocation;
	/**
	 * A custom button caption; when it is non-null it takes the place of the diagnose or
	 * re-diagnose text in both setCaption and updateControlToShowValue.
	 */
	private String caption;
    private String doorStepFileName;
  private Activity activity;

	public DoorstepControl(Fragment frag) {
	    super(frag);
	}

	@Override
	protected View getSignificantView()
	  {
	    return getRootView();
	  }
	
	/**
	 * Writes to the button straight away, so inflateView must have run first.
	 */
	public void setCaption(String caption)
	{
		this.caption = caption;
		if (caption != null)
		{
			diagnoseButton.setText(caption);
		}
		else
		{
			int resourceToUse = (lastSelection == null)
					? R.string.button_diagnose
					: R.string.button_rediagnose;
			diagnoseButton.setText(resourceToUse);
		}
	}


	@Override
	protected View inflateView(Activity activity)
	{
		LinearLayout container = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.element_doorstep_overview, null);
		
		// And create the controls themselves
		{
			diagnoseButton = (Button)container.findViewById(R.id.button_diagnose);
		}

		this.activity = activity;
		
		diagnoseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showDialog();
			}
		});

		return container;
	}


	/**
	 * Opens the picker with no title, the current data source and the previous selection; when the
	 * hosting fragment has no usable activity it only logs a warning.
	 */
	private void showDialog()
	{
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

		DoorstepPickerDialogFragment newFragment = new DoorstepPickerDialogFragment(null, dataSource, lastSelection, this);
		newFragment.show(ft, fragmentTag);
	}

  public void setGroupName(String groupName){
  	this.groupName = groupName;
  }
  
  public void setGroupItemPrefix(String groupItemPrefix){
	  this.groupItemPrefix = groupItemPrefix;
  }
  
  public void setDoorstepFilename(String filename)
  {
    this.doorStepFileName = filename;
    updateDataSource();
  }
	
	/**
	 * A null file name clears the data source, which makes setValue return without doing anything
	 * and hands the dialog a null source.
	 */
	private void updateDataSource()
	{
    if (doorStepFileName == null)
    {
      this.dataSource = null;
      return;
    }
    
    this.dataSource = new DoorstepSchedules(doorStepFileName);
	}
	
	/**
	 * Null is rejected with an exception rather than clearing the stored item.
	 */
	public void setFormItem(GroupFormItem item){
  	if (item == null) 
  		throw new IllegalArgumentException("formItem null - Use ClearFormItem() to remove the form item from the control");
  	
  	this.formItem = item;
  	
  }
  
  /**
   * Dialog callback: both values are stored before the redraw so the display and the getters
   * agree, and only then are listeners notified.
   */
  @Override
  public void onDoorstepItemSelected(DoorstepScheduleItem selectedItem, String location)
  {
    this.lastLocation = location;
    this.lastSelection = selectedItem;
    updateControlToShowValue();
    fireValueChangedEvent();
  }
	
	private void updateControlToShowValue() {
		Activity activity = getActivity();
    if (FormControlUtils.isFragmentInvalid(activity))
    {
      String message = "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName();
      EventLog.addLogEntry(LogSeverity.Warning, message);
      return;
    }
		
    // Widgets are looked up again from the root view on every redraw, and the button field is
    // reassigned from the same lookup.
    View container = getRootView();
		
		// And create the controls themselves
		{
			diagnoseButton = (Button)container.findViewById(R.id.button_diagnose);
			
			if (this.caption == null)
			{
				// If we have previously diagnosed
				int resourceToUse = (lastSelection == null)
						? R.string.button_diagnose
						: R.string.button_rediagnose;
				diagnoseButton.setText(resourceToUse);
			}
		}
		
		{
			// Hidden entirely while nothing is selected; in that case the level rows below are
			// left as they were.
			View confirmationView = container.findViewById(R.id.doorstep_confirmation_view);
	  	confirmationView.setVisibility(lastSelection == null ? View.GONE : View.VISIBLE);			
		}

		if (lastSelection != null)
		{
			TextView[] labelFields = new TextView[5];
			labelFields[0] = (TextView)container.findViewById(R.id.doorstep_level1);
			labelFields[1] = (TextView)container.findViewById(R.id.doorstep_level2);
			labelFields[2] = (TextView)container.findViewById(R.id.doorstep_level3);
			labelFields[3] = (TextView)container.findViewById(R.id.doorstep_level4);
			labelFields[4] = (TextView)container.findViewById(R.id.doorstep_level5);

			ImageView[] imageFields = new ImageView[5];
			imageFields[0] = (ImageView)container.findViewById(R.id.doorstep_level1_img);
			imageFields[1] = (ImageView)container.findViewById(R.id.doorstep_level2_img);
			imageFields[2] = (ImageView)container.findViewById(R.id.doorstep_level3_img);
			imageFields[3] = (ImageView)container.findViewById(R.id.doorstep_level4_img);
			imageFields[4] = (ImageView)container.findViewById(R.id.doorstep_level5_img);
			
			TextView locationField = (TextView)container.findViewById(R.id.doorstep_location);
			View locationTableRow = container.findViewById(R.id.doorstep_location_row);
			View[] fieldTableRows = new View[5];
			fieldTableRows[0] = container.findViewById(R.id.doorstep_level1_row);
			fieldTableRows[1] = container.findViewById(R.id.doorstep_level2_row);
			fieldTableRows[2] = container.findViewById(R.id.doorstep_level3_row);
			fieldTableRows[3] = container.findViewById(R.id.doorstep_level4_row);
			fieldTableRows[4] = container.findViewById(R.id.doorstep_level5_row);
			
			// Rows 1 to deepestLevel are shown and filled and the rest hidden: a deepest level of
			// 3 shows rows 1 to 3 and hides rows 4 and 5, 0 or less hides all five, and anything
			// above 5 shows all five.
			int deepestLevel = lastSelection.getDeepestLevel();
			
			// Show the rows down to the deepest level, blanking images where there are none.
			if (deepestLevel >= 1) {
				fieldTableRows[0].setVisibility(View.VISIBLE);
				labelFields[0].setText(lastSelection.getLevel1());
				setDrawable(imageFields[0], lastSelection.getLevel1Image());
			} else {
				fieldTableRows[0].setVisibility(View.GONE);
			}
			if (deepestLevel >= 2) {
				fieldTableRows[1].setVisibility(View.VISIBLE);
				labelFields[1].setText(lastSelection.getLevel2());
				setDrawable(imageFields[1], lastSelection.getLevel2Image());
			} else {
				fieldTableRows[1].setVisibility(View.GONE);
			}
			if (deepestLevel >= 3) {
				fieldTableRows[2].setVisibility(View.VISIBLE);
				labelFields[2].setText(lastSelection.getLevel3());
				setDrawable(imageFields[2], lastSelection.getLevel3Image());
			} else {
				fieldTableRows[2].setVisibility(View.GONE);
			}
			if (deepestLevel >= 4) {
				fieldTableRows[3].setVisibility(View.VISIBLE);
				labelFields[3].setText(lastSelection.getLevel4());
				setDrawable(imageFields[3], lastSelection.getLevel4Image());
			} else {
				fieldTableRows[3].setVisibility(View.GONE);
			}
			if (deepestLevel >= 5) {
				fieldTableRows[4].setVisibility(View.VISIBLE);
				labelFields[4].setText(lastSelection.getLevel5());
				setDrawable(imageFields[4], lastSelection.getLevel5Image());
			} else {
				fieldTableRows[4].setVisibility(View.GONE);
			}
			
			// Show/hide the location box...
			locationTableRow.setVisibility(lastSelection == null ? View.GONE : View.VISIBLE);
			// Inside this block there is always a selection, so the location row is shown, and its
			// text is the stored location, which may be null.
			if (lastSelection != null)
				locationField.setText(lastLocation);
		}
	}
		
	/**
	 * A null or empty file name clears any image left from an earlier selection; otherwise the
	 * image is loaded through ResourceOrAssetFileRetriever using the current activity.
	 */
	private void setDrawable(ImageView imageView, String fileName)
	{
	  if (StringUtility.isNullOrEmpty(fileName))
	  {
	    imageView.setImageDrawable(null);
	  }
	  else
	  {
	    Drawable drawable = ResourceOrAssetFileRetriever.getImage(fileName, getActivity());
	    imageView.setImageDrawable(drawable);
	  }  
	}
	
	/**
	 * Loads the schedules from a resource id, bypassing doorStepFileName.
	 */
	public void testUsingResourceData(int resourceId)
	{
		this.dataSource = new DoorstepSchedules(resourceId);
	}
	
	public DoorstepScheduleItem getSelectedSchedule()
	{
	  return lastSelection;
	}
	
	public String getSelectedLocation()
	{
	  return lastLocation;
	}
	
  /**
   * Resets both values and the display without firing a value-changed event.
   */
  public void clearValue() {
    lastSelection = null;
    lastLocation = null;
    updateControlToShowValue();
  }
  
  /**
   * Each level item's value is copied in argument order, so levels[0] becomes level 1, and the
   * strings are matched against the data source; no match leaves lastSelection null. With no data
   * source nothing changes at all.
   */
  public void setValue(StringFormItem location, StringFormItem... levels)
  {    
    if (dataSource == null)
      return;
    
    String[] levelStrings = new String[levels.length];
    int levelIndex = 0;
    for(StringFormItem item : levels)
    {
      levelStrings[levelIndex++] = item.getValue();
    }
    
    lastSelection = dataSource.findMatchForLevels(levelStrings);
    // The location is taken only when a location item is supplied and the matched item requires
    // one; otherwise lastLocation keeps its earlier value, even when the match failed.
    if (location != null)
    {
      if (lastSelection != null && lastSelection.isLocationRequired())
      {
        String locationValue = location.getValue();
        if (StringUtility.isNullOrEmpty(locationValue))
        {
          // A location is required but none was given, so clear it.
          lastLocation = null;
        }
        else
          lastLocation = locationValue;
      }
    }
    
    // Redraws without firing a value-changed event, unlike the dialog path.
    updateControlToShowValue();
  }
}
