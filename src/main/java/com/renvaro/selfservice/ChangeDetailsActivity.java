package com.renvaro.selfservice;

/**
 * The signed-in user's change of details, started from the viewer's menu.
 */
public class ChangeDetailsActivity extends TaskFormActivity
{
	@Override
	protected int getFormNameResource()
	{
		return R.string.change_details_form;
	}

	@Override
	public void onResume() {
		((Application)getApplication()).checkIfInactivityPasswordPromptRequired(this);
		super.onResume();
	}
}
