/*
 * Collects a user name and password to create, update or confirm an account. On every resume it
 * checks that at least one discovery service location is available. If none is, a confirm dialog
 * either opens the settings screen or finishes the activity. Otherwise the intent extras decide
 * the mode, and the title, message and fields are set up to match. handleLogin runs a
 * UserLoginTask on a cached thread pool behind a progress dialog, and the task reports back
 * through onAuthenticationResult or onAuthenticationCancel, which end the activity with an account
 * result or show the error.
 */
package com.renvaro.business;

import android.accounts.AccountManager;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaro.android.extensions.AccountAuthenticatorActivityBase;
import com.renvaro.android.extensions.FragmentDialogCallbackIfc;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.auth.UserLoginTask;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.config.DiscoveryServiceLocation;
import com.renvaro.common.QualifiedUserName;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides get authentication details
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivityBase implements FragmentDialogCallbackIfc {
    /**
     * User login task
     */
    private UserLoginTask _authTask = null;

    /**
     * Progress dialog
     */
    private ProgressDialog _progressDialog = null;

    /**
     * Thread pool manager
     */
    private ExecutorService _threadPool = Executors.newCachedThreadPool();

    /**
     * Error text view
     */
    private TextView _errorTextView;

    /**
     * Username edit view
     */
    private EditText _usernameEditView;

    /**
     * Password edit view
     */
    private EditText _passwordEditView;

    /**
     * Message text View
     */
    private TextView _messageTextView;

    /**
     * Show password checkbox
     */
    private CheckBox _showPasswordCheckbox;

    /**
     * User name
     */
    private QualifiedUserName _username;

    /**
     * Confirm credentials flag
     */
    private Boolean _confirmCredentials = false;

    /**
     * Requesting a new account flag
     */
    protected boolean _requestNewAccount = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. The view fields are looked up in onServicesValidated, so
        // they stay null until the service check passes.
        setContentView(R.layout.activity_authenticator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on each resume, the check is repeated after returning from the
        // settings screen opened by startSettingsActivity.
        validateServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing and dropping the dialog here means a later hideProgress from a still-running
        // task finds null and does nothing.
        if (_progressDialog != null) {
            if (_progressDialog.isShowing())
                _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Validates the services by requesting the services associated to the configuration
     */
    private void validateServices() {
        if (!validateServices(DiscoveryServiceConfiguration.getServiceConfigurations())) {
            // Shown when the list has no available location, including when the list is empty.
            getDialogHelper().showConfirm(R.string.activity_authenticator_noServices);
        } else {
            // The fields are re-read from the intent and the focus reset on every resume that
            // passes the check.
            onServicesValidated();
        }
    }

    /**
     * Cancels the activity
     */
    protected void cancelActivity() {
        EventLog.addLogEntry(LogSeverity.Warning, "Unable to create or edit account due to missing service configuration.");
        finish();
    }

    /**
     * Goes to service configuration settings
     */
    protected void startSettingsActivity() {
        try {
            // This is an implicit action string. If no activity handles it, startActivity throws,
            // and the catch logs the error, shows a toast and finishes this activity.
            Intent intent = new Intent("com.renvaro.discoveryServiceConfiguration");
            startActivity(intent);
        } catch (Throwable t) {
            EventLog.logException(LogSeverity.Warning, t, "Unable to create or edit account due to missing service configuration.");
            Toast.makeText(this, R.string.activity_authenticator_settingsError, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Validate services
     *
     * @param serviceLocations Service configuration
     * @return True if exists and is valid, otherwise false
     */
    private boolean validateServices(List<DiscoveryServiceLocation> serviceLocations) {
        // Returns at the first available location, so a single usable service is enough.
        for (DiscoveryServiceLocation location : serviceLocations) {
            if (location.getIsAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * shows the view on successful validation
     */
    private void onServicesValidated() {
        this._errorTextView = (TextView) findViewById(R.id.identity_error);
        this._usernameEditView = (EditText) findViewById(R.id.identity_userName);
        this._passwordEditView = (EditText) findViewById(R.id.identity_password);
        this._messageTextView = (TextView) findViewById(R.id.identity_message);
        this._showPasswordCheckbox = (CheckBox) findViewById(R.id.identity_showPassword);
        // Order matters: loadFromIntent sets _username, _requestNewAccount and
        // _confirmCredentials, and every initialiser after it reads them.
        loadFromIntent(getIntent());
        setWindowTitle();
        setMessage();
        initialiseUsername();
        initialisePassword();
        initialiseShowPassword();
    }

    /**
     * Loads up the intent information and adds it to the EventLog
     *
     * @param intent
     */
    private void loadFromIntent(Intent intent) {
        // A missing or empty username extra means a new account is being created. For example, no
        // extra gives _username null and _requestNewAccount true. Any non-empty name gives update
        // or confirm mode, depending on confirmCredentials.
        _username = StringUtility.isNullOrEmpty(intent.getStringExtra("username")) ? null : new QualifiedUserName(intent.getStringExtra("username"));
        _requestNewAccount = _username == null;
        _confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);

        EventLog.addLogEntry(LogSeverity.Trace, String.format("Request New = %1$b, Confirm Password = %2$b, User Name = '%3$s'", _requestNewAccount, _confirmCredentials, _username));
    }

    /**
     * Sets the title of the window
     */
    private void setWindowTitle() {
        // Creation takes precedence over confirmation. With no username but confirmCredentials
        // true, the create title is still used.
        if (_requestNewAccount) {
            setTitle(Html.fromHtml("<font color='#455FA1'>" + getString(R.string.activity_authenticator_titleCreate) + "</font>"));
        } else if (_confirmCredentials) {
            setTitle(Html.fromHtml("<font color='#455FA1'>" + getString(R.string.activity_authenticator_titleConfirm) + "</font>"));
        } else {
            setTitle(Html.fromHtml("<font color='#455FA1'>" + getString(R.string.activity_authenticator_titleUpdate) + "</font>"));
        }
    }

    /**
     * Sets the message for the login screen
     */
    private void setMessage() {
        // Uses the same precedence as setWindowTitle, so the title and the message always describe
        // the same mode.
        if (_requestNewAccount) {
            _messageTextView.setText(R.string.activity_authenticator_messageCreate);
        } else if (_confirmCredentials) {
            _messageTextView.setText(R.string.activity_authenticator_messageConfirm);
        } else {
            _messageTextView.setText(R.string.activity_authenticator_messageUpdate);
        }
    }

    /**
     * Initialises the username set on the login screen
     */
    private void initialiseUsername() {
        if (_username != null && !StringUtility.isNullOrEmpty(_username.getUserName())) {
            _usernameEditView.setText(_username.getUserName());
        }

        // Examples: with no username and no confirm flag the field is editable. With no username
        // and the confirm flag, or with any supplied name, it is locked.
        _usernameEditView.setEnabled(canEditUserName());

        // Focus goes to the user name for a new account, and to the password otherwise because the
        // name is already filled.
        if (_requestNewAccount) {
            _usernameEditView.requestFocus();
        }
    }

    /**
     * Initialises the password set on the login screen
     */
    private void initialisePassword() {
        if (!_requestNewAccount) {
            _passwordEditView.requestFocus();
        }
    }

    /**
     * Initialises the show password on the login screen
     */
    private void initialiseShowPassword() {
        // Applies the checkbox's current state at setup so the masking matches what the checkbox
        // shows.
        showPassword(_showPasswordCheckbox.isChecked());
    }

    /**
     * Allows the password to be shown on the login screen
     *
     * @param view View
     */
    public void onShowPasswordClicked(View view) {
        showPassword(_showPasswordCheckbox.isChecked());
    }

    /**
     * Shows the password on the login screen
     *
     * @param show
     */
    private void showPassword(boolean show) {
        // The selection is saved before the transformation changes and reapplied afterwards, so
        // the cursor stays where the user left it.
        int selectionStart = _passwordEditView.getSelectionStart();
        int selectionEnd = _passwordEditView.getSelectionEnd();

        if (show) {
            // A null transformation shows the text as typed, while a PasswordTransformationMethod
            // masks it.
            _passwordEditView.setTransformationMethod(null);
        } else {
            _passwordEditView.setTransformationMethod(new PasswordTransformationMethod());
        }

        _passwordEditView.setSelection(selectionStart, selectionEnd);
    }

    /**
     * Whether the user name is editable
     *
     * @return boolean
     */
    private boolean canEditUserName() {
        return _requestNewAccount && !_confirmCredentials;
    }

    /**
     * Button login handler
     *
     * @param view View that triggered the event
     */
    public void handleLogin(View view) {
        String userName = _usernameEditView.getText().toString();
        String password = _passwordEditView.getText().toString();

        // Only an empty name is rejected here. An empty password is still passed to the task.
        if (StringUtility.isNullOrEmpty(userName)) {
            showError(R.string.activity_authenticator_noUserNameError);
        } else {
            // _username is replaced before the task runs, but both finish paths read the account
            // name from the result instead.
            _username = new QualifiedUserName(userName);
            showProgress();

            // Assigning a new task here means a result from an earlier task no longer equals
            // _authTask and is dropped by the check in onPostExecute.
            _authTask = new UserLoginTask(this, userName, password) {
                @Override
                protected void onPostExecute(final UserLoginResult result) {
                    // A result that arrives after the task was cancelled is ignored.
                    if (_authTask == this) {
                        AuthenticatorActivity.this.onAuthenticationResult(result);
                    }
                }

                @Override
                protected void onCancelled() {
                    // onAuthenticationCancel clears _authTask, so any result that still arrives
                    // fails that identity check.
                    AuthenticatorActivity.this.onAuthenticationCancel();
                }
            };
            // The task is handed to the cached pool as a Runnable, so each login can run on its
            // own pooled thread.
            _threadPool.execute(_authTask);
        }
    }

    private void showError(int messageResourceId) {
        showError(getString(messageResourceId));
    }

    private void showError(final String message) {
        // Posts the work to the UI thread, so this can be called from the task callbacks whatever
        // thread they arrive on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the inline error view when it exists and is visible, and otherwise falls
                // back to a long toast. The view is null until the services validate.
                if (_errorTextView != null && _errorTextView.getVisibility() == View.VISIBLE) {
                    _errorTextView.setText(message);
                } else {
                    Toast.makeText(AuthenticatorActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void finishConfirmCredentials(UserLoginResult result, boolean success) {
        // Confirm mode stores the new password for the existing account. It reports only the
        // success flag under KEY_BOOLEAN_RESULT, not the account name and type.
        NewAuthenticator.getInstance().getAccountManagementUtils().updatePasswordForAccount(result.getUserName(), result.getPassword());
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, success);
        // The same extras go to the account authenticator response through the base class and to
        // the ordinary activity result.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishLogin(UserLoginResult result) {
        final String accountName = result.getUserName().toString();
        final String accountType = NewAuthenticator.getInstance().getAuthenticationConfig().getAccountTypeName();

        AuthenticationOperationException exception = null;
        try {
            // Credential creation reports back through this listener. Both callbacks store the
            // credentials as current, passing true when they are ready and false when loading
            // failed.
            LoginFunctions.createCredentialsFromLoginResult(result, new NewUserCredentials.CredentialReadinessListener() {
                @Override
                public void onCredentialsReady(NewUserCredentials credentials) {
                    NewAuthenticator.getInstance().setCurrentCredentials(credentials, true);
                }

                @Override
                public void onCredentialsLoadFailure(NewUserCredentials credentials) {
                    NewAuthenticator.getInstance().setCurrentCredentials(credentials, false);
                }
            });
        } catch (AuthenticationOperationException e) {
            // Only a thrown AuthenticationOperationException decides the outcome below. A listener
            // callback arriving later does not change the result already set.
            exception = e;
        }

        final Intent intent = new Intent();
        if (exception == null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // No extras were added on this path, so getExtras returns null. That null is what the
            // authenticator result receives, alongside RESULT_CANCELED.
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Authentication result callback
     */
    public void onAuthenticationResult(UserLoginResult result) {
        // Cleared first, so the progress dialog's cancel button no longer reaches a task that has
        // finished.
        _authTask = null;

        if (result.isSuccess()) {
            // On success the mode picks the ending. A create or update runs a full login that
            // creates credentials. A confirmation only updates the stored password.
            if (!_confirmCredentials) {
                finishLogin(result);
            } else {
                finishConfirmCredentials(result, true);
            }
        } else {
            String error;
            // The error text is chosen in this order: the client validation message, then the
            // generic unknown-reason string when there is no throwable, then the message from the
            // end of the cause chain.
            if (result.isClientValidationFailure()) {
                error = result.getClientValidationResult().getMessage();
            } else if (result.getError() == null) {
                error = getString(R.string.auth_failure_reason_unknown);
            } else {
                error = getErrorStringFromThrowable(result.getError());
            }

            // The progress dialog is hidden only on failure. On success the activity finishes
            // instead.
            showError(String.format(getString(R.string.activity_authenticator_errorAuthenticating), error));
            hideProgress();
        }
    }

    /**
     * Gets the error string from provided exception
     *
     * @param t exception to use
     * @return Error message
     */
    private String getErrorStringFromThrowable(Throwable t) {
        // Walks the cause chain to its end, stopping at a cause that points to itself. For
        // example, a wrapper whose cause has the message "timeout" yields "timeout", and an end
        // exception with an empty message yields its toString.
        if (t.getCause() == null || t.getCause() == t) {
            return StringUtility.isNullOrEmpty(t.getMessage()) ? t.toString() : t.getMessage();
        } else {
            return getErrorStringFromThrowable(t.getCause());
        }
    }

    /**
     * Callback for authentication cancel
     */
    public void onAuthenticationCancel() {
        _authTask = null;
        hideProgress();
    }

    /**
     * Show progress dialog
     */
    private void showProgress() {
        // A new dialog is created for each login and kept in the field, so onPause and
        // hideProgress can dismiss it.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage(getText(R.string.activity_authenticator_authenticating));

        _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            /**
             * Cancels the running login task
             * @param dialog DialogInterface
             * @param which button clicked
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // _authTask is null once a result or a cancel has been handled, so a late tap does
                // nothing.
                if (_authTask != null) {
                    _authTask.cancel();
                }
            }
        });

        _progressDialog.setIndeterminate(true);
        _progressDialog.setCancelable(true);
        _progressDialog.show();
    }

    /**
     * Hide the progress dialog
     */
    private void hideProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    @Override
    public void onDialogFragmentPositiveResult(DialogFragment dialog, int requestCode) {
        // Answers the no-services dialog: positive opens the settings screen, and negative
        // finishes through cancelActivity.
        startSettingsActivity();
    }

    @Override
    public void onDialogFragmentNegativeResult(DialogFragment dialog, int requestCode) {
        cancelActivity();
    }
}
