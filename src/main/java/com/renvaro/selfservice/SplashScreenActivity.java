/*
 * Gates app start-up. On each resume it checks whether the device is rooted; if so it shows an
 * error, and either answer to that error ends the process. Otherwise it waits for Application to
 * report ready and shows preparation status text in the meantime. Once ready, a background task
 * checks the stored credentials, then opens LoginActivity or ViewerActivity and finishes this
 * screen.
 */
package com.renvaro.selfservice;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaro.android.extensions.DialogHelper;
import com.renvaro.android.extensions.FragmentDialogCallbackIfc;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.Root;

public class SplashScreenActivity extends AppCompatActivity implements ApplicationReadyListener, FragmentDialogCallbackIfc {

    private static final String _tag = "SplashScreenActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isDeviceRooted = new Root().isDeviceRooted(this);

        if(isDeviceRooted)
            new DialogHelper(this,this).showError(String.format(getString(R.string.device_rooted), getString(R.string.app_name)));
        else
            Application.registerApplicationReadyListener(this);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the listener is registered only while this
        // screen is resumed.
        Application.unregisterApplicationReadyListener(this);

        super.onPause();
    }

    public void onApplicationReady()
    {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Application Ready ***");

        // Unregistering at once means a later ready signal cannot start a second login check. The
        // task is started from the UI thread, as AsyncTask.execute requires.
        Application.unregisterApplicationReadyListener(this);

        runOnUiThread(new Runnable() {
            public void run() {
                new LoginCheckTask().execute();
            }
        });
    }

    public void onApplicationPreparationStateChange(final String state) {
        // Called on background thread so update ui on main thread
        runOnUiThread(new Runnable() {
            public void run() {
                ((TextView) findViewById(R.id.statusMessage)).setText(state);
            }
        });
    }

    @Override
    public void onDialogFragmentPositiveResult(DialogFragment dialog, int responseCode) {
        // The only dialog shown here is the rooted-device error, so both answers end the process.
        System.exit(0);
    }

    @Override
    public void onDialogFragmentNegativeResult(DialogFragment dialog, int responseCode) {
        System.exit(0);
    }

    private class LoginCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... nothing) {
            boolean isLoggedOut = false;
            NewUserCredentials creds = NewAuthenticator.getInstance().getCurrentCredentials();

            // The user counts as logged out when there are no current credentials or the
            // credentials have no pass token.
            if(creds == null || creds.getPassToken() == null)
                isLoggedOut = true;

            return isLoggedOut;
        }

        @Override
        protected void onPostExecute(Boolean isLoggedOut) {
            Intent intent = (isLoggedOut)
                    ? new Intent(SplashScreenActivity.this, LoginActivity.class)
                    : new Intent(SplashScreenActivity.this, ViewerActivity.class);

            SplashScreenActivity.this.startActivity(intent);
            // Finishing removes the splash screen from the back stack, so Back does not return to
            // it.
            SplashScreenActivity.this.finish();
        }
    }
}
