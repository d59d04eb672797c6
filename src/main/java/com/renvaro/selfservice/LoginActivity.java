/*
 * Collects a username and password, rejects empty fields inline, and runs the login on a cached
 * thread pool through a UserLoginTask subclass while a non-cancelable progress dialog is shown.
 * After authenticating, the subclass saves or clears the application's user properties. On success
 * it builds credentials, records them with the NewAuthenticator singleton, returns the account
 * name, type and pass token as the account-authenticator result and opens ViewerActivity. On
 * failure it shows a client-update dialog, an inline password error or a system, lock-out or
 * connection message. The userLoginTask field is non-null only while an attempt runs and guards
 * against starting a second one.
 */
package com.renvaro.selfservice;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaro.business.UserLoginResult;
import com.renvaro.business.UserPropertyCollection;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.auth.UserLoginTask;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.StringUtility;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.logging.LogSeverity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

	// UI references.
	private EditText usernameView;
	private EditText passwordView;
	private ProgressDialog progressDialog;

	/**
	 * Set in attemptLogin just before the task is queued and cleared in onPostExecute;
	 * attemptLogin returns at once while it is non-null, so taps and editor actions during a login
	 * are ignored.
	 */
	private UserLoginTask userLoginTask = null;
	private String username;
	private String password;

	/**
	 * Each attempt runs as a Runnable on this pool, off the UI thread; because of the
	 * userLoginTask guard, this activity queues at most one attempt at a time.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EventLog.addLogEntry(LogSeverity.Trace,"LoginActivity - onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// Set up the login form.
		usernameView = (EditText) findViewById(R.id.login_username);
		passwordView = (EditText) findViewById(R.id.login_password);
		passwordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Both the form's own action id and IME_NULL, which a hardware Enter key
						// sends, start a login; returning true marks the action as handled.
						if (id == R.id.login_action || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		// Sets the default typeface and masks the text explicitly, so the field shows dots in the
		// normal font.
		passwordView.setTypeface(Typeface.DEFAULT);
		passwordView.setTransformationMethod(new PasswordTransformationMethod());
		
		View loginButton = findViewById(R.id.login_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (missing fields), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		if (this.userLoginTask != null) {
			// Login under way, awaiting result.
			return;
		}

		// Reset errors.
		this.usernameView.setError(null);
		this.passwordView.setError(null);

		// Store values at the time of the login attempt.
		this.username = this.usernameView.getText().toString();
		this.password = this.passwordView.getText().toString();

		// cancel records any validation failure. focusView ends on the last failing field checked,
		// and the password is checked first, so with both fields empty focus goes to the username.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(this.password)) {
			this.passwordView.setError(getString(R.string.error_field_required));
			focusView = this.passwordView;
			cancel = true;
		}

		// Check for a valid username.
		if (TextUtils.isEmpty(this.username)) {
			this.usernameView.setError(getString(R.string.error_field_required));
			focusView = this.usernameView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first form
			// field with an error.
			focusView.requestFocus();
		} else {
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard from the currently focused window before the progress dialog
			// appears.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			this.progressDialog = ProgressDialog.show(this, "", getString(R.string.login_logging_in), true, false);

			// Assigned before execute, so a second tap during the attempt hits the guard at the
			// top of this method.
			this.userLoginTask = new SSUserLoginTask(this.username,this.password);
			this.threadPool.execute(this.userLoginTask);
		}
	}

	/**
	 * Login task bound to this activity; it reaches the activity's application, UI thread, dialog
	 * and views through the outer instance.
	 */
	public class SSUserLoginTask extends UserLoginTask {

		public SSUserLoginTask(String username, String password) {
			// Passes the application context to the base task rather than the activity itself.
			super(LoginActivity.this.getApplicationContext(), username, password);
		}

		@Override
		protected UserLoginResult authenticate() {
			// The actual authentication is left to the base task; this override only adds property
			// handling around its result.
			UserLoginResult result = super.authenticate();

			boolean userPropertsFound = false;
			NewUserCredentials credentials;
			// Properties are saved only when the login succeeded and the NewAuthenticator
			// singleton already holds credentials. On a failed result the assignment inside the
			// condition is skipped.
			if (result.isSuccess()
					&& (credentials = NewAuthenticator.getInstance().getCurrentCredentials()) != null) {
				UserPropertyCollection propertyCollection = credentials.getUserProperties();
				((Application)getApplication()).saveProperties(propertyCollection);
				userPropertsFound = true;
			}

			// In every other case clearProperties is called instead, so each attempt either saves
			// or clears the application's properties.
			if( !userPropertsFound ) {
				((Application)getApplication()).clearProperties();
			}

			return result;
		}

		/**
		 * Posts the dismissal to the UI thread, so this can be called from any thread.
		 */
		private void clearProgressDialog() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (LoginActivity.this.progressDialog != null) {
						LoginActivity.this.progressDialog.dismiss();
                    }
				}
			});
		}

		@Override
		protected void onCancelled() {		}

		@Override
		protected void onPostExecute(final UserLoginResult result) {
			// Cleared first, so the user can start a new attempt whichever branch below runs.
			LoginActivity.this.userLoginTask = null;

			if( result.isSuccess() ) {
				NewUserCredentials.CredentialReadinessListener credentialReadinessListener = new NewUserCredentials.CredentialReadinessListener() {
					@Override
					public void onCredentialsReady(NewUserCredentials userCredentials) {
						//Register our successful login
						NewAuthenticator.getInstance().setCurrentCredentials(userCredentials, true);
						LoginFunctions.setAttemptInProgress(false);
					}

					@Override
					public void onCredentialsLoadFailure(NewUserCredentials userCredentials) {
						//Register our failed login
						NewAuthenticator.getInstance().setCurrentCredentials(userCredentials, false);
						LoginFunctions.setAttemptInProgress(false);
					}
				};

				// Marked in progress before the credentials are built; a readiness callback or the
				// catch block below sets it back to false.
				LoginFunctions.setAttemptInProgress(true);
				try {
					NewUserCredentials credentials = LoginFunctions.createCredentialsFromLoginResult(result, credentialReadinessListener);
					// Credentials are recorded right away. The listener later calls the
					// two-argument setCurrentCredentials with true or false, once they finish
					// loading or fail to.
					NewAuthenticator.getInstance().setCurrentCredentials(credentials);
					clearProgressDialog();
					finishLogin(credentials, result);
				} catch (AuthenticationOperationException e) {
					LoginFunctions.setAttemptInProgress(false);
					// A failure while building credentials is wrapped in a new UserLoginResult and
					// takes the same path as a failed authentication.
					handleFailedLogin(new UserLoginResult(e));
				}
			} else {
				handleFailedLogin(result);
			}			
		}

		/**
		 * All work is posted to the UI thread because it touches views and dialogs. A client
		 * validation result is shown first. Otherwise the two password fault codes become an
		 * inline field error, other faults show a system or lock-out dialog, and any other error,
		 * including none, shows the connection message.
		 */
		private void handleFailedLogin(final UserLoginResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clearProgressDialog();

					ClientValidationResult validationResult = result.getClientValidationResult();
					if (validationResult != null) {

						DialogInterface.OnClickListener updateButtonOnClickListener = null;
						// With a non-empty update URL the OK button opens it in a browser;
						// otherwise the button has no listener and only closes the dialog.
						if(	!StringUtility.isNullOrEmpty(result.getClientValidationResult().getUpdateUrl())) {
							updateButtonOnClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

									Intent browserIntent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(result.getClientValidationResult().getUpdateUrl()));
									browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(browserIntent);
								}
							};
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(LoginActivity.this, R.style.AlertDialogCustom));

						builder.setMessage(validationResult.getMessage()).setPositiveButton(
								R.string.dialog_ok_button_text,
								updateButtonOnClickListener).setCancelable(false);

						builder.show();
					} else {
						Throwable error = result.getError();

						// A NonRetryableAuthException is unwrapped once, so the fault checks below
						// see its cause.
						if (error instanceof NonRetryableAuthException) {
							error = error.getCause();
						}

						if(error instanceof ServiceFaultException) { 
							ServiceFaultException serviceFault = (ServiceFaultException) error;						
							// These two fault codes put the incorrect-password message on the
							// password field instead of opening a dialog, then return early.
							if(serviceFault.getFault().getErrorCode() == 54004 || 
									serviceFault.getFault().getErrorCode() == 54005) {
								LoginActivity.this.passwordView.setError(getString(R.string.error_incorrect_password));
								LoginActivity.this.passwordView.requestFocus();
								return;
							}					
						}


						String message = null;

						// Faults default to the generic system error; within this branch, only
						// code 54024 switches it to the lock-out message.
						if(error instanceof FaultException || error instanceof ServiceFaultException) {
							int messageId = R.string.system_error;

							if (error instanceof ServiceFaultException) {
								ServiceFaultException serviceFault = (ServiceFaultException) error;
								if (serviceFault.getFault().getErrorCode() == 54024) {
									messageId = R.string.account_locked_out;
								}
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									new ContextThemeWrapper(LoginActivity.this, R.style.AlertDialogCustom));

							builder.setMessage(messageId).setPositiveButton(
									R.string.dialog_ok_button_text,
									null).setCancelable(false);

							builder.show();
						} else {
							// Reached for a null error and for any exception that is neither fault
							// type.
							message = getString(R.string.connection_error_without_data);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									new ContextThemeWrapper(LoginActivity.this, R.style.AlertDialogCustom));

							builder.setMessage(message).setPositiveButton(
									R.string.dialog_ok_button_text,
									null).setCancelable(false);

							builder.show();
						}
					}
				}
			});
		}

		private void finishLogin(NewUserCredentials credentials, UserLoginResult result) {
			Intent intent = new Intent();
			// The extras use AccountManager's standard keys. setAccountAuthenticatorResult hands
			// this bundle back to the account request when the activity finishes.
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, credentials.getUserName().toString());
			intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, NewAuthenticator.getInstance().getAuthenticationConfig().getAccountTypeName());
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, result.getPassToken());

			setAccountAuthenticatorResult(intent.getExtras());
			setResult(RESULT_OK, intent);

			//Reset the idle time out when the user logs in
			ConfigSettings.getInstance().setValueLong( "LastLackOfActivities", -1L);

			// Opens the viewer and closes this activity, and finishing also delivers the
			// authenticator result set above.
			Intent activityIntent = new Intent(LoginActivity.this, ViewerActivity.class);
			startActivity(activityIntent);
			finish();
		}
	}

	/**
	 * The single View parameter fits the handler signature used by a layout's android:onClick
	 * attribute; the method only opens the registration screen.
	 */
	public void register(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	public void forgotPassword(View view) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
	}
}
