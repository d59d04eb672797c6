package com.renvaro.forms.controls.doorstep;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.renvaro.business.forms.datasources.DoorstepScheduleItem;
import com.renvaro.business.forms.datasources.DoorstepSchedules;

public class DoorstepPickerDialogFragment extends DialogFragment {
	private String title;
	private DoorstepSchedules datasource;
	private DoorstepScheduleItem selectedValue;
	private OnDoorstepSelectionListener callback;

	/**
	 * The framework re-creates fragments through this public no-argument constructor, for example
	 * after a rotation. Such a copy has no schedules to show, so it closes itself.
	 */
	public DoorstepPickerDialogFragment() {
	}

	public DoorstepPickerDialogFragment(
			String title, 
			DoorstepSchedules datasource,
			DoorstepScheduleItem selectedValue,
			OnDoorstepSelectionListener callback) {
		this.title = title;
		this.datasource = datasource;
		this.selectedValue = selectedValue;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (datasource == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null title falls back to the dialog's default title.
		return new DoorstepPickerDialog(getActivity(), title, datasource, selectedValue, callback);
	}
}
