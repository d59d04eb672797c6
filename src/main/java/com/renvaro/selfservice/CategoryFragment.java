package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvaro.business.FormDetails;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.ResourceOrAssetFileRetriever;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * A fragment containing a simple view.
 * Object which is responsible for creating the buttons which represent forms and sub-categories
 */
public class CategoryFragment extends Fragment implements View.OnClickListener
{	
	/**
	 * Argument key holding the category whose forms and spacers are listed.
	 */
	public static final String FORM_CATEGORY = "formCategory";

	private LayoutInflater inflater;
	private ViewGroup container;
	private View layout;

    public CategoryFragment()
    {
        // Required empty public constructor
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Kept so populateView can inflate buttons after onCreateView has set them.
		this.inflater = inflater;
		this.container = container;

		layout = inflater.inflate(R.layout.fragment_category, container, false);
		
		populateView();
		
		return layout;
	}

	/**
	 * Populates the UI with buttons which represent the categories and forms available.
	 */
	private void populateView()
	{
		LinearLayout categoryButtons = (LinearLayout) layout.findViewById(R.id.category_buttons);
		// Clears earlier buttons so that repopulating does not duplicate them.
		categoryButtons.removeAllViews();

		try
		{
			// A missing arguments bundle throws here. The catch below then leaves the list empty
			// but still shows the main view.
			String formCategoryName = getArguments().getString(FORM_CATEGORY);
			
			// Entries are FormDetails or null. Entries of any other type are skipped.
			for (Object object : SelfServiceFormManager.getInstance().getForms(formCategoryName)) 
			{
				if(object instanceof FormDetails)
				{
					FormDetails details = (FormDetails)object;

					// Create a button for each form in the category
					LinearLayout buttonView = (LinearLayout) inflater.inflate(R.layout.fragment_main_menu_button, null);

					Button button = (Button) buttonView.getChildAt(0);
					button.setOnClickListener(this);
					button.setText(details.getDisplayName() != null ? details.getDisplayName() : details.getName()); // Does the form have a display name?
					// The tag holds the form name that onClick uses to open the task. The button
					// text may be the display name instead.
					button.setTag(details.getName());
					
					Drawable formIconImage = ResourceOrAssetFileRetriever.getFormIconImage(details.getName(), getActivity());
					// The category image is looked up by the form name and is used only when there
					// is no form icon.
					Drawable categoryIconImage = ResourceOrAssetFileRetriever.getFormCategoryImage(details.getName(), getActivity());
					if(formIconImage != null)
					{
						button.setCompoundDrawablesWithIntrinsicBounds(formIconImage, null, null, null);
					}
					else if(categoryIconImage != null)
					{
						button.setCompoundDrawablesWithIntrinsicBounds(categoryIconImage, null, null, null);
					}
					
					categoryButtons.addView(buttonView);
				}
				else if(object == null)
				{
					// category inserted a null entry which means they want to insert a blank line between the buttons
					View buttonView = inflater.inflate(R.layout.fragment_main_menu_spacer, null);
					categoryButtons.addView(buttonView);					
				}
			}	
		}
		catch(Exception e)
		{
			// Any failure still falls through, hiding the loading message and showing whatever
			// buttons were already added.
			EventLog.logException(e);
			showSystemError();
		}
			
		// Show the main UI
		View loadingMsg = layout.findViewById(R.id.category_loading_msg);
		View mainView = layout.findViewById(R.id.category_main_view);
		
		loadingMsg.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		
		// Ensure that the scroll container is sized to the ScrollView container so that it can be scrolled vertically if needed
		ScrollView scrollView = (ScrollView) layout.findViewById(R.id.scroll_view);
		scrollView.updateViewLayout(layout.findViewById(R.id.scroll_child), scrollView.getLayoutParams());				
	}

	/**
	 * Take button click to open a form for filling in
	 */
	@Override
	public void onClick(View view)
	{
		if(view instanceof Button)
		{
			Button button = (Button)view;

			Activity activity = getActivity();

			if (FormControlUtils.isFragmentInvalid(activity)) {
				EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on "
						+ this.getClass().getSimpleName());
			}
			else {

				// The host activity is cast to ViewerActivity. Any exception, including a failed
				// cast, ends in the error dialog below.
				try {
					((ViewerActivity) activity).showTask(button.getTag().toString(),
							getArguments().getString(CategoryFragment.FORM_CATEGORY), null);
				}
				// Something went wrong opening the form
				catch (Exception e) {
					EventLog.logException(e);
					showSystemError();
				}
			}
		}
	}

	/**
	 * Tells the user that something went wrong, in the app's alert dialog style.
	 */
	private void showSystemError() {
		ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(),
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(R.string.system_error)
				.setPositiveButton(R.string.dialog_ok_button_text, null)
				.setCancelable(false);
		builder.show();
	}

}
