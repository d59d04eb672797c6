package com.renvaro.forms.controls.lists;

/**
 * Interface for a component of a multi row control to report clicks to.
 */
public interface MultiRowClickListener {

	/**
	 * @param subView The sub-view which has been clicked.
	 */
	public void onRowClicked(MultiRowSubView subView);

}
