/*
 * Hosts the signed-in area of the app in a single fragment container and swaps between a main
 * menu, a form category list and a single task, with currentFragment always pointing at the one
 * shown. The navigation methods each replace the fragment, reset the action bar and rebuild the
 * options menu, while onBackPressed steps back from task to category to main menu. onCreate
 * registers for credential, user-property and message updates, and onDestroy removes the same
 * three registrations. Launch extras can open a form or a message directly.
 */
package com.renvaro.selfservice;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;

import com.renvaro.business.FormManager;
import com.renvaro.business.InvalidCredentialsListener;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessagesUpdatedEventListener;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.common.DataEventObject;
import com.renvaro.selfservice.tasks.WorkingTaskWithDataContainer;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.services.logging.LogSeverity;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Callbacks from the three listener interfaces may arrive off the UI thread, so each one posts its
 * UI changes with runOnUiThread.
 */
public class ViewerActivity extends AppCompatActivity implements InvalidCredentialsListener, ApplicationUserPropertiesListener, MessagesUpdatedEventListener {

    /**
     * Intent extra naming the form to open on launch; its presence also makes back from a task
     * leave the activity.
     */
    public static final String INTENT_FORM_TYPE = "FormType";
    public static final String INTENT_DATA = "Data";

    /**
     * Bundle key under which onSaveInstanceState keeps the action bar title for onCreate to
     * restore.
     */
    private static final String TITLE = "title";
    /**
     * Set in onCreateOptionsMenu; setRefreshState needs the menu to exist first.
     */
    private MenuItem refreshItem;
    /**
     * The fragment now in R.id.fragment_container; every navigation method replaces it and
     * reassigns this field, and onBackPressed and the refresh item branch on its type.
     */
    private Fragment currentFragment;
    private MenuItem messagesItem;
    /**
     * Tenant name and address header, shown with the main menu and category views and hidden while
     * a task is open.
     */
    private LinearLayout tenantDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        // With no saved state the title is the app name; after recreation it is the title saved by
        // onSaveInstanceState.
        if (getSupportActionBar() != null)
            if(savedInstanceState == null) {
                getSupportActionBar().setTitle(R.string.app_name);
            } else {
                getSupportActionBar().setTitle(savedInstanceState.getString(TITLE));
            }

        tenantDetails = findViewById(R.id.main_menu_tenant_details);

        // After recreation the fragment manager has already restored the previous fragment, so it
        // is reused instead of adding a second one.
        currentFragment =
                getFragmentManager().findFragmentById(R.id.fragment_container);

        if (currentFragment == null) {
            currentFragment = new MainMenuFragment();

            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, currentFragment)
                    .commit();
            tenantDetails.setVisibility(View.VISIBLE);
        } else if (currentFragment instanceof  MainMenuFragment) {
            // Main menu needs no action bar changes.
        } else {
            // Open task or category fragment.
            if (getSupportActionBar() != null) {
                // A restored task or category fragment gets the same up arrow that openTask and
                // showCategory set.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }

        // Only the main menu and category views show the header; a restored task leaves it at the
        // layout's default.
        if (currentFragment instanceof  MainMenuFragment) {
            tenantDetails.setVisibility(View.VISIBLE);
        } else if (currentFragment instanceof CategoryFragment){
            tenantDetails.setVisibility(View.VISIBLE);
        }


        NewAuthenticator.getInstance().registerInvalidCredentialsListener(this);

        TextView tenantName = (TextView) findViewById(R.id.main_menu_tenant_name);
        TextView propertyName = (TextView) findViewById(R.id.main_menu_selected_property);
        List<NameValuePair> values = ((Application) getApplication()).getProperties();

        Log.i("MainMenuFragment", "Properties retrieved by UI: there are " + values.size());

        // Names are matched ignoring case, other names are skipped, and if several properties
        // share a name the last one wins.
        for (NameValuePair property : values) {
            if (property.getName().equalsIgnoreCase("name")) {
                tenantName.setText(property.getValue());
            } else if (property.getName().equalsIgnoreCase("address")) {
                propertyName.setText(property.getValue());
            }
        }

        ((Application)getApplication()).registerAppUserPropertiesListener(this);

        // The unread count is first shown by onCreateOptionsMenu and then kept current by
        // onMessagesUpdated.
        MessagingManager.Instance.synchroniseMessages();
        MessagingManager.Instance.registerMessagesUpdatedListener(this);


        // Launch extras are handled only on first creation, so a rotation does not open the same
        // form or message again.
        if(savedInstanceState == null) {
            handleUriLaunch();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes each of the three registrations made in onCreate, so the managers stop calling
        // back into a destroyed activity.
        NewAuthenticator.getInstance().unregisterInvalidCredentialsListener(this);
        ((Application)getApplication()).unregisterAppUserPropertiesListener(this);
        MessagingManager.Instance.unregisterMessagesUpdatedListener(this);
        super.onDestroy();
    }

    /**
     * The inactivity prompt check gets this activity and runs each time it returns to the
     * foreground, before super.onResume.
     */
    @Override
    public void onResume() {
        ((Application)getApplication()).checkIfInactivityPasswordPromptRequired(this);
        ((Application)getApplication()).checkForOutstandingNotifications();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu_actions, menu);
        refreshItem = menu.findItem(R.id.menu_refresh);
        // Runs on every menu rebuild, so each invalidateOptionsMenu call hides refresh again.
        refreshItem.setVisible(false);

        String packageName = getPackageName();

        MenuItem uploadLogItem = menu.findItem(R.id.menu_upload_logs);
        // The upload, reset and check items appear only when the package name ends in "test" or
        // "dev"; a package ending ".dev" shows all three, while one ending ".prod" shows none.
        if(null != packageName && (packageName.endsWith("test") || packageName.endsWith("dev")))
            uploadLogItem.setVisible(true);
        else
            uploadLogItem.setVisible(false);

        MenuItem resetRefDataItem = menu.findItem(R.id.menu_reset_refdata);
        if(null != packageName && (packageName.endsWith("test") || packageName.endsWith("dev")))
            resetRefDataItem.setVisible(true);
        else
            resetRefDataItem.setVisible(false);

        MenuItem checkRefDataUpdateItem = menu.findItem(R.id.menu_check_ref_data_update);
        // Unlike the other two debug items, this one is checked for null, so the menu resource may
        // leave it out.
        if( checkRefDataUpdateItem != null ) {
            if (null != packageName && (packageName.endsWith("test") || packageName.endsWith("dev")))
                checkRefDataUpdateItem.setVisible(true);
            else
                checkRefDataUpdateItem.setVisible(false);
        }

        messagesItem = menu.findItem(R.id.menu_messages);
        // A custom action view takes its own clicks, so they are passed to onOptionsItemSelected
        // and open messages as a normal item tap would.
        View messagesView = MenuItemCompat.getActionView(messagesItem);
        messagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(messagesItem);
            }
        });

        // Sets the badge now that messagesItem exists; updates that came before this point were
        // dropped.
        updateUnreadMessagesCount(MessagingManager.Instance.getNumberOfUnreadMessages());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // React to the menu option the user has selected.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Return task to category.
                onBackPressed();
                return true;
            case R.id.menu_change_password:
                // Change password.
                ChangePasswordDialog changePwDialog =
                        new ChangePasswordDialog(this);

                changePwDialog.show();
                return true;
            case R.id.menu_change_my_details:
                // Change my details.
                Intent intent = new Intent(this, ChangeDetailsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_change_tenancy:
                // Change tenancy.
                Intent changeTenancyIntent = new Intent(this, ChangeTenancyActivity.class);
                startActivity(changeTenancyIntent);

                return true;
            case R.id.menu_check_ref_data_update:
                // Check for reference data updates in the background.
                Thread checkRefDataThread = new Thread() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; nothing reports completion back to the screen.
                        Application.getReferenceUpdate().synchroniseReferenceData();
                    }
                };
                checkRefDataThread.start();

                return true;

            case R.id.menu_log_out:
                ((Application)getApplication()).clearSavedUser();
                // The saved user is cleared before the fragment swap, and the activity finishes,
                // so back from the login screen cannot return here.
                returnToMainMenu();
                Intent logInIntent = new Intent(this, LoginActivity.class);
                startActivity(logInIntent);
                finish();
                return true;
            // Only valid when currentFragment implements IRefreshableFragment; the spinner set
            // here stays until setRefreshState(false) is called.
            case R.id.menu_refresh:
                // Refresh the data in the currently open fragment.
                setRefreshState(true);
                ((IRefreshableFragment)currentFragment).refreshClicked();
                return true;

            case R.id.menu_reset_refdata:
                // Notify the user that data reset is in action
                Application app = (Application)getApplication();
                // The data is wiped at once; the dialog only informs the user, and its OK button
                // just closes it.
                Application.getReferenceUpdate().wipeAllRefData();
                ContextThemeWrapper ctw = new ContextThemeWrapper(this,  R.style.AlertDialogCustom);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
                alertDialogBuilder.setMessage("Ref data wiped - please restart the app")
                        .setPositiveButton(R.string.dialog_ok_button_text, null)
                        .setCancelable(false);
                AlertDialog errorAlertDialog = alertDialogBuilder.create();
                errorAlertDialog.show();

                return true;

            case R.id.menu_upload_logs:
                // Upload the logs to the server.
                Intent sendLogsIntent = new Intent(this, UploadLogsActivity.class);
                startActivity(sendLogsIntent);
                return true;
            case R.id.menu_messages:
                // View your messages.
                Intent openMessagesIntent = new Intent(this, MessagesActivity.class);
                startActivity(openMessagesIntent);


                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back order: no fragment or the main menu leaves the activity; a task first handles back
        // itself, then goes to its category, or to the main menu when the category is null or
        // empty; anything else returns to the main menu.
        if (currentFragment == null || currentFragment instanceof MainMenuFragment) {
            super.onBackPressed();
        } else if (currentFragment instanceof TaskFragment) {
            // When the activity was launched for a form, back from the task leaves the activity
            // instead of returning to a category.
            if (getIntent() != null && getIntent().hasExtra("FormType")) {
                super.onBackPressed();
            } else if (!((TaskFragment) currentFragment).onBackPressed()) {
                String category = ((TaskFragment) currentFragment).getFormCategory();
                if (category == null || category.equals("")) {
                    returnToMainMenu();
                } else {
                    returnToCategory(category);
                }
            }
        } else {
            returnToMainMenu();
        }
    }

    public void returnToMainMenu() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().removeAllTabs();
        }
        Fragment fragment = new MainMenuFragment();

        // commitAllowingStateLoss lets this swap run even after onSaveInstanceState has been
        // called.
        getFragmentManager().beginTransaction().remove(currentFragment).add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        currentFragment = fragment;

        // Rebuilding the menu runs onCreateOptionsMenu again, which hides refresh and resets the
        // unread badge.
        ActivityCompat.invalidateOptionsMenu(this);

        tenantDetails.setVisibility(View.VISIBLE);
    }

    public void returnToCategory(String category) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(category);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().removeAllTabs();
        }

        // The category reaches the fragment under the "formCategory" argument key, the same key
        // that openTask and showCategory use.
        Fragment fragment = new CategoryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("formCategory", category);
        fragment.setArguments(arguments);

        getFragmentManager().beginTransaction().remove(currentFragment).add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        currentFragment = fragment;

        ActivityCompat.invalidateOptionsMenu(this);

        tenantDetails.setVisibility(View.VISIBLE);
    }

    public void setRefreshState(boolean refreshing) {
        if (refreshing) {
            // refreshItem must already be set by onCreateOptionsMenu; the progress layout replaces
            // the icon until false is passed.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
            refreshItem.setActionView(null);
        }
    }

    public void showTask(final String formName,
                         final String formCategory, final String initialData) {


        Application application = (Application)Application.getGlobalContext();

        Task task = null;

        // Look for an existing submittable task of the same form type.
        for (Task t : application.getTaskManager().getTaskList()) {

            if (t.getFormTypeName()==null){continue;}

            // Only the first task with a matching form type is considered, because the loop breaks
            // on it whether or not it qualifies; with tasks for the same form in the order
            // [non-submittable, submittable], task stays null and the form opens with no prompt.
            if (t.getFormTypeName().equals(formName)) {

                try {
                    // The working task must be a WorkingTaskWithDataContainer; if its form
                    // definition cannot be loaded, the task is not offered and the loop still
                    // stops.
                    WorkingTaskWithDataContainer workingTask = (WorkingTaskWithDataContainer) t.getWorkingTask();
                    if (workingTask.getFormDefinition().isTasksNotSubmittable()) {
                        // Non-submittable tasks are not offered for resuming.
                    } else {
                        task = t;
                    }
                } catch (UnknownFormException ex) {

                } catch (XmlPullParserException ex) {

                } catch (IOException ex) {

                }
                break;
            }
        }

        final Task finalTask = task;

        // With a resumable task the user must choose, because the dialog cannot be dismissed
        // without a choice.
        if (finalTask != null) {

            ContextThemeWrapper ctw = new ContextThemeWrapper(this,  R.style.AlertDialogCustom);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

            alertDialogBuilder.setTitle(R.string.task_existing_data_title)
                    .setMessage(R.string.task_existing_data_message)
                    .setPositiveButton(R.string.task_existing_data_resume, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resume and start again both call openTask with the same arguments;
                            // only start again first abandons and deletes the existing task.
                            openTask(formName, formCategory, initialData);
                        }
                    })
                    .setNegativeButton(R.string.task_existing_data_start_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Abandon, then delete, then open. If saving fails, the error is
                            // logged and no task opens. Abandoning a task never started deletes it.
                            try {
                                finalTask.abandon();
                                if (!finalTask.getIsDeleted())
                                    finalTask.delete();
                                openTask(formName, formCategory, initialData);
                            }
                            catch(FailedToSaveTaskException ex) {
                                EventLog.logException(LogSeverity.Error, ex);
                            }
                        }
                    })
                    .setCancelable(false);

            AlertDialog failedLoginDialog = alertDialogBuilder.create();
            failedLoginDialog.show();
        } else {

            openTask(formName, formCategory, initialData);
        }
    }

    public void openTask(final String formName,
                         final String formCategory, final String initialData) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.removeAllTabs();
            // The title comes from SelfServiceFormManager.getDisplayName for the form and
            // category, not from the raw form name.
            actionBar.setTitle(SelfServiceFormManager.getDisplayName(formName, formCategory));
        }
        Fragment fragment = new TaskFragment();
        Bundle arguments = new Bundle();
        arguments.putString("formName", formName);
        arguments.putString("formCategory", formCategory);

        // initialData may be null, as on a launch with no Data extra.
        arguments.putString("initialData", initialData);
        fragment.setArguments(arguments);

        if (currentFragment != null) {
            // Unlike returnToMainMenu, this uses plain commit(), which does not allow state loss.
            getFragmentManager()
                    .beginTransaction()
                    .remove(currentFragment)
                    .add(R.id.fragment_container, fragment)
                    .commit();
        } else {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        currentFragment = fragment;

        ActivityCompat.invalidateOptionsMenu(this);
        // Only the task view hides the tenant header; the other navigation methods show it again,
        // except showCategory, which leaves it as it is.
        tenantDetails.setVisibility(View.GONE);
    }

    /**
     * Does the same swap as returnToCategory but uses plain commit() and a null check on
     * currentFragment, and leaves tenantDetails untouched.
     */
    public void showCategory(String formCategory) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.removeAllTabs();
            actionBar.setTitle(formCategory);
        }
        Fragment fragment = new CategoryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("formCategory", formCategory);
        fragment.setArguments(arguments);

        if (currentFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(currentFragment)
                    .add(R.id.fragment_container, fragment)
                    .commit();
        } else {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        currentFragment = fragment;

        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (getSupportActionBar() != null) {
            // Without an action bar nothing is saved, and onCreate's restore, which also needs the
            // action bar, has nothing to apply.
            savedInstanceState.putString(TITLE, getSupportActionBar().getTitle().toString());
        }
    }

    @Override
    public void onInvalidCredentials() {

        // The dialog is built on the UI thread and cannot be cancelled, so the user must confirm
        // and is then logged out.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContextThemeWrapper ctw = new ContextThemeWrapper(ViewerActivity.this,  R.style.AlertDialogCustom);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
                alertDialogBuilder.setMessage(R.string.invalid_credentials)
                        .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Application) getApplication()).clearSavedUser();
                                // Same logout sequence as the menu's log out item.
                                returnToMainMenu();
                                Intent logInIntent = new Intent(ViewerActivity.this, LoginActivity.class);
                                startActivity(logInIntent);
                                finish();
                            }
                        })
                        .setCancelable(false);

                AlertDialog failedLoginDialog = alertDialogBuilder.create();
                failedLoginDialog.show();
            }
        });
    }

    @Override
    public void onApplicationUserPropertiesChanged() {

        // Repeats onCreate's header update on the UI thread with the current property list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tenantName = (TextView) findViewById(R.id.main_menu_tenant_name);
                TextView propertyName = (TextView) findViewById(R.id.main_menu_selected_property);
                List<NameValuePair> values = ((Application) getApplication()).getProperties();

                Log.i("MainMenuFragment", "Properties retrieved by UI: there are " + values.size());

                for (NameValuePair property : values) {
                    if (property.getName().equalsIgnoreCase("name")) {
                        tenantName.setText(property.getValue());
                    } else if (property.getName().equalsIgnoreCase("address")) {
                        propertyName.setText(property.getValue());
                    }
                }
            }
        });
    }

    private void updateUnreadMessagesCount(final int count) {
        // Before the menu exists there is no badge to update, so the count is dropped;
        // onCreateOptionsMenu reads it again.
        if (messagesItem != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View actionView = messagesItem.getActionView();
                    TextView messageCountView = (TextView) actionView.findViewById(R.id.messages_count);
                    // INVISIBLE keeps the badge's space; a count of 0 hides it, and 3 shows the
                    // text "3".
                    if (count == 0) {
                        messageCountView.setVisibility(View.INVISIBLE);
                    } else {
                        messageCountView.setVisibility(View.VISIBLE);
                        messageCountView.setText(Integer.toString(count));
                    }
                }
            });
        }
    }

    @Override
    public void onMessagesUpdated(DataEventObject<List<Message>> messages) {
        // The message list passed in is not used; the unread total is read from MessagingManager.
        updateUnreadMessagesCount(MessagingManager.Instance.getNumberOfUnreadMessages());
    }

    private void handleUriLaunch() {
        Intent intent = getIntent();
        // FormType takes priority over MessageId when both extras are present.
        if (intent != null && intent.hasExtra(INTENT_FORM_TYPE)) {
            String formName = intent.getStringExtra(INTENT_FORM_TYPE);
            try {
                // The form definition is looked up only for its category; any failure, including a
                // failed cast, is logged and no task opens.
                BasicFormDefinition form = (BasicFormDefinition) FormManager.getInstance().getFormDefinition(formName);
                String initialData = getIntent().hasExtra(INTENT_DATA) ? intent.getStringExtra(INTENT_DATA) : null;
                showTask(formName, form.getFormCategory(), initialData);
            } catch (Exception ex) {
                EventLog.logException(LogSeverity.Error, ex);
            }
        } else if (intent != null && intent.hasExtra("MessageId")) {
            Intent openMessagesIntent = new Intent(this, MessagesActivity.class);
            openMessagesIntent.putExtra("MessageId", intent.getStringExtra("MessageId"));
            startActivity(openMessagesIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only MessageId is handled here, and the new intent is not stored with setIntent, so
        // getIntent() and the FormType check in onBackPressed still see the launching intent.
        if (intent != null && intent.hasExtra("MessageId")) {
            Intent openMessagesIntent = new Intent(this, MessagesActivity.class);
            openMessagesIntent.putExtra("MessageId", intent.getStringExtra("MessageId"));
            startActivity(openMessagesIntent);
        }
    }
}
