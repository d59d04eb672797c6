package com.renvaro.forms.controls.treeview;

import com.renvaro.business.forms.datasources.DataTreeItem;

/**
 * Receives the tree item chosen in the tree picker.
 */
public interface OnTreeSelectionListener {
	void onTreeItemSelected(DataTreeItem selectedItem);
}
