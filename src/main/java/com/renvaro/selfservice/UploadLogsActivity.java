/*
 * Uploads the device logs as soon as the screen opens and, if that fails, offers retry, email or
 * cancel. onCreate takes the message text from saved state or the launching intent's extras, and
 * uploadLogs then runs the upload on a worker thread. The worker switches the screen to its
 * loading layout, uploads, archives the event log and uploads again. It reports the outcome
 * through onLogThreadComplete, which moves to the UI thread and either finishes the activity or
 * shows the error controls. onStop interrupts any running worker.
 */
package com.renvaro.selfservice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renvaro.android.extensions.ActivityBase;
import com.renvaro.business.LogUploader;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.common.StringUtility;

public class UploadLogsActivity extends ActivityBase {
    /**
     * Extra key read by loadState; a non-empty string under it replaces the layout's default
     * message.
     */
    public static final String MessageExtra = "message";

    private static final String _tag = UploadLogsActivity.class.getName();

    private Thread _logUploadThread;
    /**
     * Starts empty, so with no extra setMessage leaves the layout's own text in place.
     */
    private String _message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_logs);

        // Saved state wins over the intent extras; on first creation it is null and the extras are
        // used.
        loadState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        uploadLogs();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Interrupt only sets the thread's interrupt flag; the worker code here has no check for
        // it.
        if (_logUploadThread != null) {
            Log.i("1stTouch","Interrupting log upload thread");
            _logUploadThread.interrupt();
            _logUploadThread = null;
        }
    }

    private void loadState(Bundle state) {
        if(state != null) {
            if (state.containsKey(MessageExtra))
                _message = state.getString(MessageExtra);
        }

        setMessage(_message);
    }

    public void retryButton_clicked(View v) {
        uploadLogs();
    }

    public void emailLogsButton_clicked(View v) {
        emailLogs();
        finish();
    }

    public void cancelButton_clicked(View v) {
        finish();
    }

    private void uploadLogs() {
        _logUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // setControlState posts its work to the UI thread, so the worker may call it.
                    setControlState(true);

                    LogUploader.uploadLog();

                    // The second upload runs after the archive step; a throw at any of the three
                    // steps skips the rest and reports failure.
                    com.renvaro.utilities.EventLog.archiveLog();

                    LogUploader.uploadLog();

                } catch (final Throwable throwable) {
                    // Catching Throwable sends errors as well as exceptions down the failure path,
                    // so the retry controls appear whatever went wrong.
                    onLogThreadComplete(false, throwable);
                    return;
                }

                onLogThreadComplete(true, null);
            }
        });
        Log.i("1stTouch","Starting log upload thread");
        _logUploadThread.start();
    }

    private void emailLogs()
    {
        com.renvaro.utilities.EventLog.archiveLog();

        NewUserCredentials creds = NewAuthenticator.getInstance().getCurrentCredentials();
        String username = creds==null ? "Unknown" : creds.getUserName();

        LogUploader.emailLog(this, null,
                getString(R.string.email_logs_subject, username),
                getString(R.string.email_logs_message, username));
    }

    protected void onLogThreadComplete(final boolean success, final Throwable throwable) {

        _logUploadThread = null;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {

                    onLogsSent();

                } else {

                    onLogUploadFailed(throwable);
                }
            }
        });

    }

    protected void onLogsSent() {
        finish();
    }

    protected void onLogUploadFailed(Throwable throwable) {

        com.renvaro.utilities.EventLog.logException(_tag, throwable);

        setControlState(false);
    }

    protected void setMessage(final String messageText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty text is ignored, and the view keeps whatever it already shows.
                TextView messageView = (TextView)findViewById(R.id.message);

                if(messageView != null && !StringUtility.isNullOrEmpty(messageText))
                    messageView.setText(messageText);
            }
        });
    }

    protected void setControlState(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progressView = findViewById(R.id.progress);
                View message = findViewById(R.id.message);
                View errorMessageView = findViewById(R.id.error_message);
                View retryButton =findViewById(R.id.retry);
                View emailButton = findViewById(R.id.email_logs);

                setViewVisible(progressView, loading);
                // The message is shown along with the progress view while loading and hidden with
                // it on failure, when the error text and the retry and email buttons appear
                // instead.
                setViewVisible(message, loading);
                setViewVisible(errorMessageView, !loading);
                setViewVisible(retryButton, !loading);
                setViewVisible(emailButton, !loading);

                if (loading) {
                    setMessage(_message);
                }
            }
        });
    }

    protected void setViewVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so hidden views take no layout space; the view passed in
        // must not be null.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
