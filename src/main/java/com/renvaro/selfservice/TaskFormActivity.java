package com.renvaro.selfservice;

import android.app.Fragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * Runs one form, named by a string resource, in a TaskFragment, the way ChangeTenancyActivity does.
 * The string is also the action bar title.
 */
public abstract class TaskFormActivity extends AppCompatActivity
{
	protected abstract int getFormNameResource();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		EventLog.addLogEntry(LogSeverity.Trace, getClass().getSimpleName() + " - onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewer);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getFormNameResource());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// A restored activity gets its task fragment back from the fragment manager.
		if (savedInstanceState == null) {
			Fragment fragment = new TaskFragment();
			Bundle args = new Bundle();
			args.putString(TaskFragment.FORM_NAME, getString(getFormNameResource()));
			args.putString(TaskFragment.FORM_CATEGORY, "");
			fragment.setArguments(args);

			getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
