package com.renvaro.selfservice;

/**
 * Registration, started from the login screen. There is no signed-in user, so there is no
 * inactivity check.
 */
public class RegisterActivity extends TaskFormActivity
{
	@Override
	protected int getFormNameResource()
	{
		return R.string.registration_form;
	}
}
