/*
 * Hosts a single task fragment that runs the change-tenancy form in the viewer layout.
 */
package com.renvaro.selfservice;

import android.app.Fragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaro.services.logging.LogSeverity;

public class ChangeTenancyActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Logged before super.onCreate, so it is recorded even if the framework setup fails.
		EventLog.addLogEntry(LogSeverity.Trace, "ChangeTenancyActivity - onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewer);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.change_tenancy_form);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// Create task fragment which captures data and runs the form
		Fragment fragment = new TaskFragment();		
  		Bundle args = new Bundle();
  		args.putString("formName", getString(R.string.change_tenancy_form));
		// The empty category is passed because the fragment reads this argument.
		args.putString(CategoryFragment.FORM_CATEGORY, "");
		fragment.setArguments(args);

		// Add the form filling fragment to the activity
		if (savedInstanceState == null) {
			// On re-creation the fragment manager restores the earlier fragment, so adding it
			// again would stack a second copy.
			getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	/**
	 * The inactivity password check runs before super.onResume each time the screen returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		((Application)getApplication()).checkIfInactivityPasswordPromptRequired(this);
		super.onResume();
	}
}
