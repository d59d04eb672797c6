package com.renvaro.forms.controls.treeview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.renvaro.business.forms.datasources.DataTree;
import com.renvaro.business.forms.datasources.DataTreeItem;

public class TreePickerDialogFragment extends DialogFragment {
	private String title;
	private DataTree dataSource;
	private DataTreeItem selectedValue;
	private OnTreeSelectionListener callback;

	/**
	 * The framework re-creates fragments through this public no-argument constructor, for example
	 * after a rotation. Such a copy has no tree to show, so it closes itself.
	 */
	public TreePickerDialogFragment() {
	}

	public TreePickerDialogFragment(
			String title,
			DataTree dataSource,
			DataTreeItem selectedValue,
			OnTreeSelectionListener callback) {
		this.title = title;
		this.dataSource = dataSource;
		this.selectedValue = selectedValue;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (dataSource == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TreePickerDialog(getActivity(), title, dataSource, selectedValue, callback);
	}
}
