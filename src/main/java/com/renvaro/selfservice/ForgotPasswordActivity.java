package com.renvaro.selfservice;

/**
 * Forgotten password, started from the login screen. There is no signed-in user, so there is no
 * inactivity check.
 */
public class ForgotPasswordActivity extends TaskFormActivity
{
	@Override
	protected int getFormNameResource()
	{
		return R.string.forgot_password_form;
	}
}
