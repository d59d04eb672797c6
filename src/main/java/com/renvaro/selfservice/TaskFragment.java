/*
 * Hosts the editing of one form-based task. onCreateView wires the layout and buttons, and
 * initialiseViews waits for the application to be ready before starting LoadTask. LoadTask finds
 * or creates the task on a background thread, loads its form definition, data and navigation
 * history, and builds a FormRenderer; onPostExecute then uses that renderer to show the first
 * page. The renderer calls back into this fragment as its host to relabel the navigation buttons,
 * start activities and request permissions, and the button taps drive page moves, saves and task
 * completion. The _saved flag coordinates saving between onPause, onDestroy, onActivityResult and
 * completion. SYNC_LOCK_INIT_AND_SHUTDOWN and cleanupRequired let a view destroyed during loading
 * dispose the renderer once it exists.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.legacy.app.FragmentCompat;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.FormManager;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.forms.exceptions.InvalidBlockNameException;
import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.INavigationHistory;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.exceptions.FailedToLoadNavigationHistoryException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.controls.IFormControlWithActivityResult;
import com.renvaro.forms.controls.IFormControlWithPermissionRequest;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.SwitchableScrollView;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formitems.validators.FormValidationException;
import com.renvaro.forms.rendering.FormNavigationHistory;
import com.renvaro.forms.rendering.FormPanel;
import com.renvaro.forms.rendering.FormRenderer;
import com.renvaro.forms.rendering.IFormRendererHost;
import com.renvaro.forms.rendering.NextButtonTextHint;
import com.renvaro.forms.rendering.PreviousButtonTextHint;
import com.renvaro.forms.structure.FormItemContainer;
import com.renvaro.forms.structure.FullFormDefinition;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.tasks.WorkingTaskWithDataContainer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class TaskFragment extends Fragment implements IFormRendererHost, View.OnClickListener {

    /**
     * Argument keys read through getArguments(): the form name selects or creates the task, the
     * category picks where completeTask returns to, and the initial data is a JSON string used
     * only when a new task is created.
     */
    public static final String FORM_NAME = "formName";
    public static final String FORM_CATEGORY = "formCategory";
    public static final String INITIAL_DATA = "initialData";

    /**
     * Sole request code passed to requestPermissions; onRequestPermissionsResult hands the result
     * to whichever control called startPermissionRequest last.
     */
    private static final int PermissionsRequestCode = 1;
    /**
     * Bundle key that keeps the element id of the control waiting for an activity result, so the
     * result can still reach it after the fragment is recreated.
     */
    private static final String ELEMENT_ID = "elementId";

    private static final String TAG = "TaskFragment";

    private FullFormDefinition _formDefinition;
    private WorkingTaskWithDataContainer _workingTask;
    private FormPanel _formPanel;
    private FormRenderer _formRenderer;
    private Button _leftNavigationButton;
    private Button _rightNavigationButton;
    private SwitchableScrollView _taskScrollView;
    private FormNavigationHistory _formNavigationHistory;
    private Task _task;
    /**
     * Becomes true once the current edits are saved or the task is closed, abandoned or completed;
     * saveTask does nothing while it is true, and onActivityResult and a pause save set it back to
     * false.
     */
    private boolean _saved = false;
    private LinearLayout _taskLayout;
    private LinearLayout _taskStatus;
    private LinearLayout _taskForm;
    /**
     * Control that started the last activity; after the fragment is recreated it is null, so
     * onActivityResult buffers the result in _activityResult instead.
     */
    private IFormControlWithActivityResult _formControlWithActivityResult;
    /**
     * Activity result held until LoadTask has rebuilt the renderer, then delivered in
     * onPostExecute and reset to null.
     */
    private ActivityResult _activityResult;
    /**
     * Element id restored from the saved state and used to look up the control for a buffered
     * activity result.
     */
    private String _activityResultElementId;
    private Unregistrar _keyboardVisibilityEvent;
    private IFormControlWithPermissionRequest _formControlWithPermissionRequest;
    /**
     * Set when cleanUpRenderer runs before LoadTask has built the renderer, so the renderer is
     * disposed as soon as it exists; nothing sets it back to false.
     */
    private boolean cleanupRequired = false;
    /**
     * Guards _formRenderer, _formDefinition and cleanupRequired between LoadTask's background
     * thread and the UI-thread teardown.
     */
    private final Object SYNC_LOCK_INIT_AND_SHUTDOWN = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventLog.addLogEntry(LogSeverity.Trace, "TaskFragment - onCreateView()");
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_task, container, false);

        // Get references to the layouts
        _taskLayout = (LinearLayout) rootView.findViewById(R.id.task_layout);
        _taskStatus = (LinearLayout) rootView.findViewById(R.id.task_status);
        _taskForm = (LinearLayout) rootView.findViewById(R.id.task_form);

        // Get references to the controls
        _taskScrollView = (SwitchableScrollView) rootView.findViewById(R.id.task_scroll_view);
        _leftNavigationButton = (Button) rootView.findViewById(R.id.left_navigation_button);
        _rightNavigationButton = (Button) rootView.findViewById(R.id.right_navigation_button);

        // Attach button event listeners
        _leftNavigationButton.setOnClickListener(this);
        _rightNavigationButton.setOnClickListener(this);

        // Only a recreated fragment has saved state, and in that case the element id lets
        // onPostExecute route a buffered activity result.
        if(savedInstanceState != null) {
            _activityResultElementId = savedInstanceState.getString(ELEMENT_ID);
        }

        // Hides the navigation bar while the soft keyboard is open and shows it again when the
        // keyboard closes; the registration is removed in onDestroyView.
        _keyboardVisibilityEvent = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                rootView.findViewById(R.id.task_navigation).setVisibility(isOpen ? View.GONE : View.VISIBLE);
            }
        });

        // Loading starts only after every view reference above is set, because LoadTask builds the
        // panel from _taskLayout and onPostExecute toggles _taskStatus and _taskForm.
        initialiseViews();

        return rootView;

    }

    @SuppressWarnings("ConstantConditions")
    private void initialiseViews() {
        // Loading depends on the application being ready; until then a dialog is shown, and the
        // runnable calls this method again when readiness is reached.
        Application app = (Application)Application.getGlobalContext();

        // App not initialised so show loading dialog and return
        if(!app.isApplicationReady()) {
            // The retry goes through the same readiness check, so LoadTask is started only from a
            // call that found the application ready.
            app.showDialogUntilReady(getActivity(), new Runnable() {
                @Override
                public void run() {
                    initialiseViews();
                }
            });
            return;
        }

        // Load task
        new LoadTask().execute();
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Application app = (Application) Application.getGlobalContext();

                // Blocks the background thread until the evaluator finishes initialising; a false
                // result aborts the load through the exception, which the catch below turns into a
                // failed load.
                if (!app.getJavascriptEvaluator().waitForInitialisation()) {
                    throw new IllegalStateException("Javascript evaluator is not ready");
                }

                // Credentials decide below whether an existing task for this form is resumed or
                // thrown away.
                NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
                String formName = getArguments().getString(FORM_NAME);
                JSONObject initialData = null;
                // Initial data is parsed only when the argument is non-empty, and malformed JSON
                // throws JSONException, so the whole load fails.
                if (!StringUtility.isNullOrEmpty(getArguments().getString(INITIAL_DATA))) {
                    String initialDataCopy = getArguments().getString(INITIAL_DATA);
                    initialData = new JSONObject(initialDataCopy);
                }


                // Look for an existing task for this form; reuse it if a user is logged in, otherwise abandon it
                for (Task task : app.getTaskManager().getTaskList()) {
                    // Only the first task whose form type name matches is considered, because of
                    // the break. For example, with no logged-in user and a saved task for the same
                    // form, that task is abandoned and deleted, _task stays null and a fresh task
                    // is created below with the initial data.
                    if (task.getFormTypeName() != null && task.getFormTypeName().equals(formName)) {
                        EventLog.addLogEntry(LogSeverity.Information, "Found task: " + task.getTaskQueueId().toString());
                        if(credentials != null && !StringUtility.isNullOrEmpty(credentials.getUserName())) {
                            _task = task;
                        }
                        else {
                            task.abandon();
                            task.delete();
                        }
                        break;
                    }
                }
                // Reached when no matching task existed or the match was discarded; the form
                // definition's id is looked up by form name, so an unknown name fails the load.
                if (_task == null) {
                    // Go and create a new task
                    _task = app.getTaskManager().createUnscheduledTask(FormManager.getInstance().getFormDefinition(formName).getId(), initialData);
                    EventLog.addLogEntry(LogSeverity.Information, "Created task: " + _task.getTaskQueueId().toString());
                }
                // An opened task is being edited: the server's updates no longer replace its data.
                _task.start();

                FormNavigationHistory formNavigationHistory;
                // The element factory is created once for the process with the built-in element
                // package and is then reused by later loads.
                if (FormElementFactory.getInstance() == null) {
                    List<String> customElementLibraries = new ArrayList<>();
                    customElementLibraries.add("com.renvaro.forms.formelements");
                    FormElementFactory.createFactory(getActivity(), customElementLibraries);
                }

                // The cast requires a WorkingTaskWithDataContainer; any other working task type
                // throws ClassCastException and fails the load.
                _workingTask = (WorkingTaskWithDataContainer) _task.getWorkingTask();
                _formDefinition = _workingTask.getFormDefinition();

                // Extract the trunk from the form
                _formDefinition.getTrunk();

                // The loaded data container stays attached to the definition until cleanUpRenderer
                // clears it.
                _formDefinition.setFormDataContainer(_workingTask.loadDataContainer());

                // Create the panel
                _formPanel = new FormPanel(_taskLayout, _taskLayout.getWidth(), _taskLayout.getHeight());

                // Throws when the stored history is not a FormNavigationHistory, which ends the
                // load as a failure.
                formNavigationHistory = getTaskNavigationHistory(_task);
                _formNavigationHistory = formNavigationHistory;

                // Must run after _formDefinition and _formNavigationHistory are set, because it
                // compares the history's stored version with the definition's version and clears
                // the history when they differ.
                checkFormVersion();

                // The history is stamped with the current definition version on every load, so the
                // next load compares against this version; the font size is reset to normal as
                // well.
                formNavigationHistory.setFormVersion(_formDefinition.getVersion());
                formNavigationHistory.setFontSize(FontSize.Normal);

                FormItemContainer formItemContainer = _formDefinition.getFormItemContainer();

                // Create the renderer
                _formRenderer = new FormRenderer(TaskFragment.this, TaskFragment.this, formItemContainer, _formPanel, formNavigationHistory, false, null);
                // If onDestroyView ran while this load was in progress, cleanUpRenderer found no
                // renderer and only set the flag; now that the renderer exists it is disposed
                // here. The lock is re-entrant, so calling cleanUpRenderer inside it does not
                // deadlock.
                synchronized (SYNC_LOCK_INIT_AND_SHUTDOWN) {
                    if (cleanupRequired) {
                        cleanUpRenderer();
                    }
                }
            } catch (Exception ex) {
                // Any failure, including the evaluator, JSON, cast and history errors above, ends
                // here as false.
                EventLog.logException(LogSeverity.Error, ex);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A null view means onDestroyView already ran and the renderer was disposed, so no
            // page is displayed.
            try {
                // Was it ok?
                if (getView() == null) {
                    // The view is gone and its renderer disposed, so there is nothing to show.
                    EventLog.addLogEntry(LogSeverity.Information, "View destroyed before the task loaded");
                }
                else if (success == true) {
                    // Render the first page
                    _formRenderer.displayFirstPage();
                    // The activity result check has to follow displayFirstPage, because the
                    // control is looked up in the rendered page by its element id.
                    EventLog.addLogEntry(LogSeverity.Information, "displayFirstPage() executed");
                    // Check if there are any activity results
                    if(_activityResult != null && _activityResultElementId != null) {
                        // Get the control
                        IFormControlWithActivityResult formControlWithActivityResult = _formRenderer.getFormControlWithActivityResultByElementById(_activityResultElementId);

                        // Invoke the callback
                        if(formControlWithActivityResult != null) {
                            formControlWithActivityResult.onActivityResult(_activityResult.getRequestCode(), _activityResult.getResultCode(), _activityResult.getData());
                        }

                        // Reset the state back to default
                        _activityResult = null;
                    }
                    // Swaps the loading status view for the form only after the first page has
                    // rendered.
                    _taskStatus.setVisibility(View.GONE);
                    _taskForm.setVisibility(View.VISIBLE);
                }
                // Display a standard error message after logging the exception information
                else {
                    final Activity activity = getActivity();
                    // Returning here also leaves the method before the cleanup check at its end.
                    if (FormControlUtils.isFragmentInvalid(activity)) {
                        EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so not showing dialog for " + getClass().getSimpleName());
                        return;
                    }
                    ContextThemeWrapper cw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
                    // The dialog cannot be cancelled, so the only way out is OK, which returns to
                    // the main menu in a ViewerActivity and otherwise finishes the activity.
                    dialog.setMessage(R.string.system_error)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final Activity activity = getActivity();
                                    if (FormControlUtils.isFragmentInvalid(activity)) {
                                        EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
                                        return;
                                    }

                                    // Return to the main menu
                                    if (activity instanceof ViewerActivity) {
                                        ViewerActivity viewerActivity = (ViewerActivity) activity;
                                        viewerActivity.returnToMainMenu();
                                    } else {
                                        activity.finish();
                                    }
                                }
                            })
                            .setCancelable(false);
                    dialog.show();
                }
            } catch (Exception ex) {
                EventLog.logException(LogSeverity.Error, ex);
            }

            // Wait until any initialisation is complete before cleaning up
            synchronized(SYNC_LOCK_INIT_AND_SHUTDOWN) {
                if(cleanupRequired) {
                    cleanUpRenderer();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventLog.addLogEntry(LogSeverity.Trace, "TaskFragment - onDestroyView()");
        // The renderer is cleaned up before the keyboard listener is removed; if loading has not
        // finished, this only sets cleanupRequired.
        cleanUpRenderer();
        _keyboardVisibilityEvent.unregister();
        super.onDestroyView();
    }

    /**
     * Clears the form's data container and disposes the renderer under the lock. When called
     * before the renderer exists, it records that cleanup is still needed so that LoadTask or
     * onPostExecute can finish it.
     */
    private void cleanUpRenderer() {
        // Wait for the synchronisation lock before performing the cleanups
        synchronized(SYNC_LOCK_INIT_AND_SHUTDOWN) {
            if (_formDefinition != null) {
                _formDefinition.clearFormDataContainer();
                _formDefinition = null;
            }
            if (_formRenderer != null) {
                _formRenderer.dispose();
            } else {
                // Attempted to shutdown the page before it was initialised. Flag cleanup is required once the renderer is initialised.
                cleanupRequired = true;
            }
        }
    }

    @Override
    public void setNextButtonText(final NextButtonTextHint textHint) {
        EventLog.addLogEntry(LogSeverity.Information, "setNextButtonText(): " + textHint.toString());
        // When the fragment is not attached there is no activity to post to, so the hint is only
        // logged.
        if (!isAdded()) {
            EventLog.addLogEntry(LogSeverity.Information, "setNextButtonText() aborted because no activity yet");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textHint == NextButtonTextHint.Navigate) {
                    _rightNavigationButton.setText(getString(R.string.task_next));
                } else if (textHint == NextButtonTextHint.EndOfBranch) {
                    _rightNavigationButton.setText(getString(R.string.task_done));
                } else if (textHint == NextButtonTextHint.EndOfForm) {
                    // A form whose tasks can be submitted ends with the finish label, and one
                    // whose tasks cannot be submitted ends with close, which abandons and deletes
                    // the task when tapped.
                    if (!_formDefinition.isTasksNotSubmittable()) {
                        _rightNavigationButton.setText(getString(R.string.task_finish));
                    } else {
                        _rightNavigationButton.setText(getString(R.string.task_close));
                    }
                } else if (textHint == NextButtonTextHint.EndOfGroup) {
                    _rightNavigationButton.setText(getString(R.string.task_done));
                } else if (textHint == NextButtonTextHint.EndOfReadOnlyForm) {
                    _rightNavigationButton.setText(getString(R.string.task_close));
                } else if (textHint == NextButtonTextHint.EndOfSubForm) {
                    _rightNavigationButton.setText(getString(R.string.task_done));
                }
            }
        });
    }

    @Override
    public void setPreviousButtonText(final PreviousButtonTextHint textHint) {
        EventLog.addLogEntry(LogSeverity.Information, "setPreviousButtonText(): " + textHint.toString());
        if (!isAdded()) {
            EventLog.addLogEntry(LogSeverity.Information, "setPreviousButtonText() aborted because no activity yet");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the first page the previous button is removed from the layout; every other
                // hint shows it with fixed text.
                if (textHint == PreviousButtonTextHint.StartOfForm) {
                    _leftNavigationButton.setText("");
                    _leftNavigationButton.setVisibility(View.GONE);
                }
                else {
                    if(_leftNavigationButton.getVisibility() == View.GONE) {
                        _leftNavigationButton.setVisibility(View.VISIBLE);
                    }
                    _leftNavigationButton.setText("Previous");
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before navigating. When nothing has focus, getCurrentFocus
        // returns null and the resulting exception is swallowed, so navigation still goes ahead.
        try {
            InputMethodManager imm = (InputMethodManager) Application.getGlobalContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            //No action is required
        }

        // Both buttons share this listener, so the view identity picks the direction.
        if (v == _leftNavigationButton) {
            leftNavigationButtonTapped();
        } else if (v == _rightNavigationButton) {
            rightNavigationButtonTapped();
        }
    }

    /**
     * Discards a saved navigation history that was recorded against another form version and tells
     * the user. For example, a history saved at version 3 with the definition now at version 4 is
     * cleared and restamped with 4, and the form then starts from its first page. It is called
     * from LoadTask's background thread, so the dialog is posted to the UI thread.
     */
    public void checkFormVersion() {
        // An empty history or a null history skips the check, so a new task never triggers the
        // notice.
        if (_formNavigationHistory != null && !_formNavigationHistory.isEmpty()) {
            if (_formNavigationHistory.getFormVersion() != _formDefinition.getVersion()) {
                _formNavigationHistory.clear();
                _formNavigationHistory.setFormVersion(_formDefinition.getVersion());

                final Activity activity = getActivity();
                if (FormControlUtils.isFragmentInvalid(activity)) {
                    EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ContextThemeWrapper cw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
                            dialog.setMessage(R.string.form_updated_in_refdata_msg).setPositiveButton(R.string.dialog_ok_button_text, null).setCancelable(false);
                            dialog.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Goes back one page, scrolls to the top and then saves the task data followed by the
     * navigation history. When the move throws InvalidValueException, a dialog is shown and
     * neither save happens.
     */
    public void leftNavigationButtonTapped() {
        try
        {
            // The renderer is null until LoadTask finishes, so taps made during loading do
            // nothing.
            if (_formRenderer != null) {
                try {
                    _formRenderer.displayPreviousPage();
                    getScrollView().scrollTo(0, 0);
                    _workingTask.save();
                    saveFormNavigationHistory();
                } catch (InvalidValueException ex) {
                    ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
                    dialog.setTitle(R.string.task_invalid_value)
                            .setMessage(ex.getMessage())
                            .setPositiveButton(R.string.dialog_ok_button_text, null)
                            .setCancelable(false);
                    dialog.show();
                }

            }
        }
        catch (Exception ex)
        {
            EventLog.logException(LogSeverity.Error, ex);
        }
    }

    /**
     * Moves forward one page, or ends the task when there is no next page. displayNextPage
     * returning true means a page was shown, so the data and history are saved. Returning false
     * means the form is at its end, which is recorded in moveNextPossible and leads to closing or
     * completing the task.
     */
    public void rightNavigationButtonTapped() {
        try
        {
            if(_formRenderer != null)
            {
                boolean moveNextSuccesful = false;
                boolean moveNextPossible = false;
                boolean navigationHistoryShouldBeUpdated = true;

                try
                {
                    //See if we're at the end of the form or not
                    moveNextSuccesful = _formRenderer.displayNextPage();
                    moveNextPossible = !moveNextSuccesful;
                    getScrollView().scrollTo(0, 0);
                }
                catch(FormValidationException fvex)
                {
                    // Validation failures keep the user on the current page with the errors listed
                    // and skip the save below.
                    showValidationErrors(fvex.getValidationErrors(), moveNextSuccesful);
                    navigationHistoryShouldBeUpdated = false;
                }
                catch(InvalidValueException ex)
                {
                    ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
                    dialog.setTitle(R.string.task_invalid_value)
                            .setMessage(ex.getMessage())
                            .setPositiveButton(R.string.dialog_ok_button_text, null)
                            .setCancelable(false);
                    dialog.show();
                    // An invalid value likewise shows its message and skips saving.
                    navigationHistoryShouldBeUpdated = false;
                }
                catch(InvalidBlockNameException ex)
                {
                    ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
                    dialog.setTitle(R.string.task_navigation_error_message)
                            .setMessage(ex.getMessage())
                            .setPositiveButton(R.string.dialog_ok_button_text, null)
                            .setCancelable(false);
                    dialog.show();
                    // A navigation error returns immediately, so neither the end-of-form handling
                    // nor the save runs.
                    return;
                }

                if(moveNextPossible) {
                    // The choice is made from the button label set by setNextButtonText: the close
                    // label abandons and deletes the task, and any other label goes through the
                    // completion dialog.
                    if(_rightNavigationButton.getText().equals(this.getString(R.string.task_close)))
                    {
                        _task.abandon();
                        _task.delete();
                        // Marks the task as handled so that the saves in onPause and onDestroy
                        // skip the deleted task.
                        _saved = true;
                        final Activity activity = getActivity();
                        if(activity != null)
                        {
                            activity.onBackPressed();
                        }
                    }
                    else {
                        handleTaskCompletion();
                    }
                }

                else if(navigationHistoryShouldBeUpdated) {
                    //Save the form navigation history
                    _workingTask.save();
                    saveFormNavigationHistory();
                }
            }
        }
        catch (Exception ex)
        {
            EventLog.logException(LogSeverity.Error, ex);
        }
    }

    /**
     * Asks for confirmation before completing the task, using the form's custom completion message
     * when the form enables one and the default text otherwise. OK notifies the task manager and
     * then calls completeTask, while Cancel leaves the user on the last page.
     */
    private void handleTaskCompletion() {
        final Activity activity = getActivity();
        final Application app = (Application) Application.getGlobalContext();
        ContextThemeWrapper cw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
        AlertDialog.Builder dialog = new AlertDialog.Builder(cw);

        String defaultMessage = getString(R.string.task_confirm_complete_task);
        String message = defaultMessage;
        if (_formDefinition.getUseCustomCompletionMessage()) {
            message = _formDefinition.getCustomCompletionMessage();
        }

        dialog.setTitle(R.string.task_complete)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.getTaskManager().completingTask(_workingTask);
                        completeTask();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button_text, null)
                .setCancelable(false);
        dialog.show();
    }

    /**
     * Completes the task, releases its data container and marks it saved, then leaves the form.
     * The activity is finished when it was started with a FormType extra; otherwise a
     * ViewerActivity returns to the category given in the arguments, or to the main menu when
     * there is none. Any failure is logged and shown with the exception's message.
     */
    private void completeTask() {
        try
        {
            _task.complete();
            _workingTask.unloadDataContainer();
            // Set before navigating away so that the onPause and onDestroy that follow do not save
            // the completed task again.
            _saved = true;
            Activity activity = getActivity();
            if(FormControlUtils.isFragmentInvalid(activity)) {
                EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
                return;
            }
            if(activity instanceof ViewerActivity) {
                boolean hasFormTypePassedIntoActivity = activity.getIntent() != null && activity.getIntent().hasExtra("FormType");
                if(hasFormTypePassedIntoActivity)
                    activity.finish();
                else if(getFormCategory() != null && !getFormCategory().equals(""))
                    ((ViewerActivity)activity).returnToCategory(getFormCategory());
                else
                    ((ViewerActivity)activity).returnToMainMenu();
            }
            else
                activity.finish();
        }
        catch(Exception ex)
        {
            Context ctx = Application.getContext();
            Activity act = getActivity();
            EventLog.logException(ex, ctx.getResources().getString(R.string.task_completion_failed));
            if(act != null) {
                ContextThemeWrapper cw = new ContextThemeWrapper(act, R.style.AlertDialogCustom);
                AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
                dialog.setTitle(R.string.task_completion_failed)
                        .setMessage(act.getString(R.string.task_failed_to_complete_task) + " " + ex.getMessage())
                        .setPositiveButton(R.string.dialog_ok_button_text, null)
                        .setCancelable(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        EventLog.addLogEntry(LogSeverity.Trace, "TaskFragment - onPause()");
        // A pause saves the data but keeps the data container loaded, because the user can come
        // back to the form.
        saveTaskOnPauseOrDestroy(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventLog.addLogEntry(LogSeverity.Trace, "TaskFragment - onDestroy()");
        // Destruction saves and also unloads the data container.
        saveTaskOnPauseOrDestroy(true);
        super.onDestroy();
    }

    /**
     * Shared save path for pause and destroy. It runs only when the task exists and has not
     * already been saved or closed, and it first commits the value of the control being edited.
     */
    private void saveTaskOnPauseOrDestroy(boolean saveAndUnloadDataContainer) {
        if (_saved == false && _task != null) {
            try {
                if(_formRenderer != null)
                    _formRenderer.updateCurrentControl();
                // Validation and invalid-value exceptions are ignored, so an entry that fails
                // validation is simply not saved at that point; other errors are logged.
                saveTask(saveAndUnloadDataContainer);
                // A pause does not end editing, so changes made after resuming are saved again.
                if (!saveAndUnloadDataContainer)
                    _saved = false;
                EventLog.addLogEntry(LogSeverity.Information, String.format("Closed task '%1$s'", _task.getName()));
            }
            catch(InvalidValueException | FormValidationException ignored) {}
            catch(Exception ex) {
                ex.printStackTrace();
                EventLog.logException(ex, "An error occurred trying to save the task data");
            }
        }
    }

    /**
     * Saves the data, then refreshes the task name and stores the navigation history, in that
     * order.
     */
    public void saveTask(boolean unloadDataContainer) throws JSONException, IOException, GeneralSecurityException, XmlPullParserException, UnknownFormException, FailedToSaveTaskException, FailedToStoreNavigationHistoryException, AuthenticationException {
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        // Saves at most once until _saved is reset, which happens after a pause save and in
        // onActivityResult. Nothing is
        // saved when no user is logged in. The data container is still unloaded when asked, even
        // if the save was skipped.
        if(!_saved && _workingTask != null && credentials != null) {
            _workingTask.save();
            _task.updateName();
            saveFormNavigationHistory();
            _saved = true;
        }
        if(unloadDataContainer && _workingTask != null)
            _workingTask.unloadDataContainer();
    }

    /**
     * Lists all errors in one non-cancelable dialog, one "name: text" line per error with no
     * trailing newline; for two errors the message is "A: x" and "B: y" joined by a single
     * newline.
     */
    private void showValidationErrors(List<FormElementValidationError> validationErrors, boolean gotoEndOfForm) {
        if(!isAdded()) {
            EventLog.addLogEntry(LogSeverity.Information, "showValidationErrors() aborted because no activity yet");
            return;
        }
        // The counter stops a newline from being added after the last entry.
        int counter = 0;
        StringBuilder errorText = new StringBuilder();
        for (FormElementValidationError validationError : validationErrors) {
            errorText.append(validationError.getDisplayName() + ": " + validationError.getErrorText());
            counter++;
            if (counter != validationErrors.size())
                errorText.append("\n");
        }
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
        dialog.setTitle("One or more validation errors have occurred")
                .setMessage(errorText.toString())
                .setPositiveButton(R.string.dialog_ok_button_text, null)
                .setCancelable(false);
        dialog.show();
    }


    @Override
    public void startActivityForResult(IFormControlWithActivityResult sender, Intent intent, int requestCode) {
        try {
            // A failed save is only logged, and the activity is still started.
            _workingTask.save();
        } catch (Exception ex) {
            EventLog.logException(LogSeverity.Error, ex);
        }

        _formControlWithActivityResult = sender;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // New data may arrive with the result, so the next pause or destroy must save again.
        _saved = false;

        // If the fragment was recreated, the sender reference is gone; the result is kept until
        // onPostExecute can find the control by its element id.
        if (_formControlWithActivityResult != null)
            _formControlWithActivityResult.onActivityResult(requestCode, resultCode, data);
        else
            _activityResult = new ActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(_formControlWithActivityResult != null) {
            outState.putString(ELEMENT_ID, _formControlWithActivityResult.getElementId());
        }
    }

    /**
     * Plain holder for an activity result that arrives before the renderer has been rebuilt.
     */
    private class ActivityResult {
        private int requestCode;
        private int resultCode;
        private Intent data;

        ActivityResult(int requestCode, int resultCode, Intent data)
        {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        int getRequestCode()
        {
            return requestCode;
        }

        int getResultCode()
        {
            return resultCode;
        }

        Intent getData()
        {
            return this.data;
        }
    }

    /**
     * Returns null when the fragment was created without a category; completeTask treats both null
     * and empty as no category.
     */
    public String getFormCategory(){
        return getArguments().getString(FORM_CATEGORY);
    }

    @Override
    public SwitchableScrollView getScrollView() {
        return _taskScrollView;
    }

    /**
     * Returns true only when a group edit was open and has been cancelled; false leaves the back
     * press to the caller.
     */
    public boolean onBackPressed() {
        if (_formRenderer != null && _formRenderer.isInGroup()) {
            _formRenderer.cancelGroupEdit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void saveFormNavigationHistory() throws FailedToStoreNavigationHistoryException {
        _task.setNavigationHistory(_formNavigationHistory);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button cancels an open group edit like back does, but always reports the item
        // as handled.
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Back button tapped
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Narrows the task's history to the form history type that the renderer needs, and treats any
     * other type as a load failure.
     */
    private FormNavigationHistory getTaskNavigationHistory(final Task task) throws FailedToLoadNavigationHistoryException {
        INavigationHistory navigationHistory = task.getNavigationHistory();
        if (navigationHistory instanceof FormNavigationHistory) {
            return (FormNavigationHistory) navigationHistory;
        } else {
            throw new FailedToLoadNavigationHistoryException("Navigation history is of unexpected type");
        }
    }

    @Override
    public void startPermissionRequest(IFormControlWithPermissionRequest sender, String[] permissions) {
        _formControlWithPermissionRequest = sender;
        FragmentCompat.requestPermissions(this, permissions, PermissionsRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (_formControlWithPermissionRequest != null)
            _formControlWithPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        _formControlWithPermissionRequest = null;
    }
}
