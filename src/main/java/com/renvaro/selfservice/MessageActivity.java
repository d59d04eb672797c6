/*
 * Shows one inbox message, looked up by the UUID string in the MESSAGE_ID extra. If
 * MessagingManager does not have it yet, the screen waits for one sync and then either shows the
 * message or closes. Once shown, the message is marked read and its HTML is loaded into a WebView.
 * Every link tap in that WebView is intercepted: links with the app's custom scheme can open a
 * form in ViewerActivity, and all other links go to the system. The delete menu item asks for
 * confirmation, then marks the message deleted and closes the screen.
 */
package com.renvaro.selfservice;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvaro.android.extensions.ActivityBase;
import com.renvaro.android.extensions.DialogHelper;
import com.renvaro.android.extensions.FragmentDialogCallbackIfc;
import com.renvaro.business.FormManager;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessagesUpdatedEventListener;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.StringUtility;
import com.renvaro.services.messaging.MessageRecipientStatus;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MessageActivity extends ActivityBase implements FragmentDialogCallbackIfc, MessagesUpdatedEventListener {

    /**
     * Response code given to the confirm dialog, so onDialogFragmentPositiveResult can tell the
     * delete confirmation apart from other dialogs.
     */
    private static final int DIALOG_ID_DELETE = 1;
    /**
     * Intent extra key for the message UUID as a string. MessagesActivity and MessagesListAdapter
     * put it, and this activity parses it with UUID.fromString in both onCreate and
     * onMessagesUpdated.
     */
    public static final String MESSAGE_ID = "MessageId";
    /**
     * Null until the message is found in MessagingManager. The delete handler checks it because
     * the menu can be used while a sync is still pending.
     */
    private Message _message;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        // Tries MessagingManager's current data first; only when this returns null does the
        // activity wait for a sync.
        _message = MessagingManager.Instance.getMessage(UUID.fromString(getIntent().getStringExtra(MESSAGE_ID)));

        if(_message != null) {
            showMessage();
        }
        else {
            // The listener is registered before synchroniseMessages is called, so it is in place
            // before the sync can report back.
            MessagingManager.Instance.registerMessagesUpdatedListener(this);
            MessagingManager.Instance.synchroniseMessages();
        }
    }

    @Override
    public void onResume()
    {
        ((Application)getApplication()).checkIfInactivityPasswordPromptRequired(this);

        super.onResume();
    }

    @Override
    public void onMessagesUpdated(DataEventObject<List<Message>> messages) {
        // One-shot: the listener is removed first so later syncs do not repeat this lookup. If the
        // message is still missing after the sync, the activity closes instead of showing an empty
        // screen.
        MessagingManager.Instance.unregisterMessagesUpdatedListener(this);

        _message = MessagingManager.Instance.getMessage(UUID.fromString(getIntent().getStringExtra(MESSAGE_ID)));

        if(_message != null) {
            // showMessage touches views, so it is posted to the UI thread; the finish branch is
            // not posted.
            runOnUiThread(new Runnable() {
                public void run() {
                    showMessage();
                }
            });
        }
        else {
            finish();
        }
    }

    private void showMessage() {
        // The message is marked read as soon as it is shown, unless its status is already Read.
        // MessagesListAdapter shows only Received messages as unread.
        if(!_message.getStatus().equals(MessageRecipientStatus.Read))
            MessagingManager.Instance.markMessageAsRead(_message.getId());

        // The header reads sender then recipient joined by " > ". The body is loaded as HTML with
        // an empty base URL.
        getSupportActionBar().setTitle(_message.getSubject());
        ((TextView) findViewById(R.id.message_sender)).setText(_message.getFrom() + " > " + _message.getTo());
        ((TextView) findViewById(R.id.message_datetime)).setText(_message.getSentAtText());
        ((WebView) findViewById(R.id.message_content)).loadDataWithBaseURL("",_message.getContent(),"text/html","UTF-8","");

        // Handle links
        ((WebView)findViewById(R.id.message_content)).setWebViewClient( new WebViewClient() {
            // Every link tap comes here and the method always returns true, so the WebView never
            // navigates away from the message by itself.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                // Custom-scheme links are handled in the app: the host names the action, and the
                // query carries Base64-encoded formType and data values. Links with any other
                // scheme are handed to the system.
                if (uri.getScheme().equalsIgnoreCase("firsttouch")) {
                    // Intercept firsttouch:// - launch form
                    String action = uri.getHost();
                    String formType = uri.getQueryParameter("formType");
                    String data = uri.getQueryParameter("data");

                    // Only CreateTask is acted on; other actions on the custom scheme are consumed
                    // and do nothing.
                    if (action.equalsIgnoreCase("CreateTask")) {
                        String formName;
                        try {
                            // formType is Base64-decoded into the form name. Any exception from
                            // here on that is not an UnknownFormException lands in the outer
                            // catch.
                            byte[] bytes = Base64.decode(formType, Base64.DEFAULT);
                            formName = new String(bytes);

                            if (!StringUtility.isNullOrEmpty(formName)) {
                                // getFormDefinition is called only so that it can throw
                                // UnknownFormException, which the inner catch turns into a
                                // form_not_found error naming the decoded form.
                                try {
                                    // check form exists
                                    FormManager.getInstance().getFormDefinition(formName);

                                    // check data is valid JSON
                                    if (!StringUtility.isNullOrEmpty(data)) {
                                        byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
                                        String dataJsonStr = new String(dataBytes);
                                        // Parsing into a JSONObject only checks the data: a parse
                                        // failure skips the launch and reaches the outer catch.
                                        // The object is thrown away and the data is decoded again
                                        // below for the intent.
                                        new JSONObject(dataJsonStr);
                                    }

                                    // Spawn the new activity
                                    Intent intent = new Intent(MessageActivity.this, ViewerActivity.class);
                                    // ViewerActivity gets the decoded form name under FormType
                                    // and, when data was supplied, the decoded JSON text under
                                    // Data.
                                    intent.putExtra("FormType", formName);

                                    if (!StringUtility.isNullOrEmpty(data)) {
                                        byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
                                        String dataJsonStr = new String(dataBytes);
                                        intent.putExtra("Data", dataJsonStr);
                                    }

                                    MessageActivity.this.startActivity(intent);
                                }
                                catch (UnknownFormException e) {
                                    new DialogHelper(MessageActivity.this, MessageActivity.this).showError(String.format(getString(R.string.form_not_found), formName));
                                }
                            }
                            else {
                                new DialogHelper(MessageActivity.this, MessageActivity.this).showError(R.string.no_form_name);
                            }
                        }
                        catch (Exception e) {
                            // Decoding or JSON failures, and any other exception here, show the
                            // generic invalid-data error and are logged.
                            new DialogHelper(MessageActivity.this, MessageActivity.this).showError(R.string.form_data_invalid);
                            EventLog.logException(e);
                        }
                    }
                }
                else {
                    // External links - get the system to handle them
                    Uri uriToSend = Uri.parse(url);
                    // Other links are opened with ACTION_VIEW. If no app can handle them, the
                    // failure is only logged and the user sees nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriToSend);
                    try {
                        MessageActivity.this.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        EventLog.logException(e);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_message, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_message:
                // DIALOG_ID_DELETE is passed so the positive result can be matched back to this
                // request.
                getDialogHelper().showConfirm(R.string.delete_message_confirm, DIALOG_ID_DELETE);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogFragmentPositiveResult(DialogFragment dialog, int responseCode) {

        switch (responseCode) {
            case DIALOG_ID_DELETE:
                // _message is still null while the activity waits for its sync; confirming at that
                // point does nothing.
                if (_message == null)
                    break;
                MessagingManager.Instance.markMessageAsDeleted(_message.getId());

                MessageActivity.this.finish();
                break;
        }
    }

    @Override
    public void onDialogFragmentNegativeResult(DialogFragment dialog, int responseCode) {
    }
}
