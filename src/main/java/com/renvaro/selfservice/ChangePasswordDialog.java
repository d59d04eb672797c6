package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.logging.LogSeverity;

import java.security.GeneralSecurityException;

/**
 * Constructing this shows it. It checks the fields locally, then changes the password on the
 * server in an AsyncTask.
 */
public class ChangePasswordDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener 
{
	private final static int FIELD_PADDING = 25;
	private final static int FIELD_MARGIN = 25;
	private final AlertDialog alertDialog;
	private final EditText currentPasswordText;
	private final EditText newPasswordText;
	private final EditText confirmPasswordText;
	private final Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Set to false in show() before the OK button can be pressed. Set to true by Cancel or by
	 * cancelling the dialog.
	 */
	private Boolean canceled;
	private Exception exception;

	ChangePasswordDialog(final Activity activity) 
	{
		this.activity = activity;

		// Current password text field
		currentPasswordText = new EditText(this.activity);
		currentPasswordText.setHint(R.string.change_password_current_password);
		currentPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Characters are masked by this transformation method.
		currentPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		currentPasswordText.setPadding(FIELD_PADDING, FIELD_PADDING, FIELD_PADDING, FIELD_PADDING);
		LinearLayout.LayoutParams currentPasswordParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		currentPasswordParams.setMargins(FIELD_MARGIN, FIELD_MARGIN, FIELD_MARGIN, FIELD_MARGIN);
		currentPasswordText.setLayoutParams(currentPasswordParams);

		// New password text field
		newPasswordText = new EditText(this.activity);
		newPasswordText.setHint(R.string.change_password_new_password);
		newPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newPasswordText.setPadding(FIELD_PADDING, FIELD_PADDING, FIELD_PADDING, FIELD_PADDING);
		LinearLayout.LayoutParams newPasswordParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is zero because the field above already gives a 25px bottom margin, so
		// the gaps between fields stay equal.
		newPasswordParams.setMargins(FIELD_MARGIN, 0, FIELD_MARGIN, FIELD_MARGIN);
		newPasswordText.setLayoutParams(newPasswordParams);

		// Confirm password text field
		confirmPasswordText = new EditText(this.activity);
		confirmPasswordText.setHint(R.string.change_password_confirm_new_password);
		confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		confirmPasswordText.setPadding(FIELD_PADDING, FIELD_PADDING, FIELD_PADDING, FIELD_PADDING);
		LinearLayout.LayoutParams confirmPasswordParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		confirmPasswordParams.setMargins(FIELD_MARGIN, 0, FIELD_MARGIN, 0);
		confirmPasswordText.setLayoutParams(confirmPasswordParams);

		this.alertDialog = this.buildAlertDialog(this.activity);
		this.alertDialog.setOnDismissListener(this);
		this.alertDialog.setOnCancelListener(this);

		// Overrides the neutral button click event so that the dialog is not automatically closed when the OK button is pressed
		this.alertDialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			@Override
			public void onShow(final DialogInterface dialog) 
			{
				// The button exists only once the dialog is shown, so the handler is attached here
				// rather than in the builder.
				Button b = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				b.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						onClickNeutralButton(dialog);
					}
				});
			}
		});

		// Callers only construct the object; the constructor shows the dialog itself.
		this.show();
	}

	private AlertDialog buildAlertDialog(final Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(this.currentPasswordText);
		layout.addView(this.newPasswordText);
		layout.addView(this.confirmPasswordText);

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(R.string.change_password_change_password)
		.setView(layout)
		.setNeutralButton(R.string.dialog_ok_button_text, null)
		.setNegativeButton(R.string.dialog_cancel_button_text, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface di, int i) 
			{
				canceled = true;
			}
		});

		return builder.create();

	}

	/**
	 * Show the dialog
	 */
	public void show() 
	{
		// Resets the cancel flag every time, including the re-show after validation fails.
		this.canceled = false;
		this.alertDialog.show();
	}

	/**
	 * Change the password once the OK button is clicked, showing an error if there are any validation errors
	 * @param di dialog's owning object
	 */
	public void onClickNeutralButton(DialogInterface di) 
	{
		if (!canceled) 
		{
			//Make sure that password has been filled in
			View focusView = null;
			boolean cancel = false;

			// Compared with the password held by the Application. If that is null, pressing OK
			// does nothing.
			String currentPassword = ((Application) this.activity.getApplication()).getPassword();

			if (currentPassword != null) {
				// Check if password is correct
				if (!currentPassword.equals(currentPasswordText.getText().toString())) {
					currentPasswordText.setError(activity.getString(R.string.error_incorrect_password));
					focusView = currentPasswordText;
					cancel = true;
				}

				// Has password been filled in?
				if (TextUtils.isEmpty(confirmPasswordText.getText().toString())) {
					confirmPasswordText.setError(activity.getString(R.string.error_field_required));
					focusView = confirmPasswordText;
					cancel = true;
				}
				// If password does not match confirmation then display error
				else if (!newPasswordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
					confirmPasswordText.setError(activity.getString(R.string.error_passwords_do_not_match));
					focusView = confirmPasswordText;
					cancel = true;
				}

				// has new password been filled in?
				if (TextUtils.isEmpty(newPasswordText.getText().toString())) {
					newPasswordText.setError(activity.getString(R.string.error_field_required));
					focusView = newPasswordText;
					cancel = true;
				}

				// perform client side checks
				if (cancel) {

					// show the dialog again and focus the user
					show();
					// focusView is never null here, because every check that sets cancel also sets
					// focusView.
					focusView.requestFocus();
				} else {

					// Show progress dialog
					this.progressDialog = ProgressDialog.show(this.activity, "", 
							this.activity.getString(R.string.processing), true);

					// Call AsyncTask so that change password request is performed on a different thread
					(new ChangePasswordTask(di)).execute(this.newPasswordText.getText().toString());
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface di) 
	{
		//We do not care about dismiss as this is handled by the neutral OK button.
	}

	@Override
	public void onCancel(DialogInterface di) 
	{
		this.canceled = true;
	}

	public class ChangePasswordTask extends AsyncTask<String, Void, Boolean>
	{
		private DialogInterface parentDialog;
		private String newPassword;

		public ChangePasswordTask(DialogInterface parentDialog) {
			this.parentDialog = parentDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Read on the UI thread before doInBackground runs.
			this.newPassword = ChangePasswordDialog.this.newPasswordText.getText().toString();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				// Get username, for newer security we use a token, if first time using new security or first login then we have no token
				// so use username and password. After we will always use token.
				String username = ((Application)ChangePasswordDialog.this.activity.getApplication()).getUsername();
				// An empty token is used to authenticate with the username and password. The token
				// this returns then authorises the password change.
				IdentityServiceClient idClient = ((Application)ChangePasswordDialog.this.activity.getApplication()).getIdentityServiceClient(username, "");
				String password = ((Application) ChangePasswordDialog.this.activity.getApplication()).getPassword();
				String token = idClient.authenticateUser(username, password);

				// Change password on server
				idClient = ((Application)ChangePasswordDialog.this.activity.getApplication()).getIdentityServiceClient(username, token);
				idClient.changePassword(username, password, newPassword);

				// Update password in new credentials file
				NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

				// Failures updating the local credentials are only printed. The server change has
				// already succeeded, so the task still reports success.
				try
				{
					// Change password in new credentials file
					credentials.updatePassword(newPassword);

					// Update token in file
					credentials.updateTokenManually(token);
				}
				catch(GeneralSecurityException gse)
				{
					gse.printStackTrace();
				}

				return true;
			}
			catch(Exception e)
			{
				EventLog.logException(LogSeverity.Error, e);

				// Stored on the outer dialog so onPostExecute can pick the message.
				ChangePasswordDialog.this.exception = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			progressDialog.dismiss();

			String message = null;
			int resource = R.string.system_error;

			if(success)
			{
				resource = R.string.change_password_password_changed;

				// Dismissed explicitly, because the OK handler never closes the dialog.
				if(this.parentDialog != null)
				{
					this.parentDialog.dismiss();
				}
			}
			else
			{
				if(ChangePasswordDialog.this.exception instanceof ServiceFaultException)
				{
					ServiceFaultException serviceFaultException = (ServiceFaultException)ChangePasswordDialog.this.exception;
					// Only fault code 54021 with a non-null message shows the server's text. Other
					// service faults show the generic system error.
					if(serviceFaultException.getFault().getErrorCode() == 54021 && serviceFaultException.getMessage() != null)
					{
						message = serviceFaultException.getMessage();
					}
				}
				else if(!(ChangePasswordDialog.this.exception instanceof FaultException))
				{
					// Inform the user that we could not connect
					resource = R.string.connection_error_without_data;
				}
			}

			if(message == null)
			{
				message = ChangePasswordDialog.this.activity.getResources().getString(resource);
			}

			// inform the user
			ContextThemeWrapper ctx = new ContextThemeWrapper(ChangePasswordDialog.this.activity , R.style.AlertDialogCustom);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(message)
			.setPositiveButton(R.string.dialog_ok_button_text, null)
			.setCancelable(false);
			builder.show();
		}
	}
}
