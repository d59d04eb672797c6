/*
 * Shows a button that sends a request message built from its form item's data, and reflects the
 * outcome in the button's text, colour and enabled state. show draws the button, attaches the item
 * and click listeners and may send at once when auto-send applies; a click sends whenever the
 * single-use rule allows it. sendRequest opens a progress dialog and starts a worker thread. That
 * thread stamps the send time and then either queues an asynchronous request or, when offline,
 * records failure. When the request completes, the listener writes the returned data into the
 * item's data container. _request and _requestProgress are shared by the worker thread, the
 * completion callback and hide, which cancels any outstanding request, and every access to them
 * goes through _requestLock.
 */
package com.renvaro.forms.formelements;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.comms.SendRequestMessageCommsRequest;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.TaskEventRequestSentListener;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.IButtonControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlButtonClickedListener;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.formelements.utils.DataContainerUtils;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.Translator;
import com.renvaro.forms.formelements.utils.ValidationUtils;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.RequestFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.utilities.EventLog;

import java.util.Collection;

import org.joda.time.DateTime;

@FormElementType(name = "RequestButton")
public class RequestButtonElement extends RequestButtonFormElementBase implements IFormElementWithFormItem, IValuedFormElement,
        IElementWithValidation, PropertyChangedListener, FormControlButtonClickedListener {
    private ButtonControl _buttonControl;
    private RequestFormItem _formItem;
    /**
     * While true, SentAt and Succeeded changes do not redraw the button. sendRequest sets it, and
     * the success, failure and offline paths, or cancellation by hide, clear it.
     */
    private boolean _updatingFormItemValue;

    /**
     * The request in flight. It is non-null from queuing until completion, a failure path, or
     * cancellation by hide.
     */
    private SendRequestMessageCommsRequest _request;
    private ProgressDialog _requestProgress;
    /**
     * Guards _request and _requestProgress among the worker thread, the completion callback and
     * hide.
     */
    private Object _requestLock = new Object();

    public RequestButtonElement(Block block) {
        super(block.getContainer());
    }


    @Override
    public Class<?> getControlType() {
        return ButtonControl.class;
    }

    @Override
    public ButtonControl getControl() {
        return _buttonControl;
    }

    @Override
    public void setControl(IFormControl iFormControl, FontSize fontSize) {
        if (!(iFormControl instanceof ButtonControl))
            throw new IllegalArgumentException("The control is not of the expected type");

        _buttonControl = (ButtonControl) iFormControl;
        // prepareControl here only delegates to the base class.
        prepareControl();
    }

    @Override
    public void prepareControl() {
        super.prepareControl();
    }

    @Override
    public void clearControl() {
        // Detaches the listeners that show attached. _formItem and _buttonControl must both still
        // be set.
        _formItem.unregisterPropertyChangedListener(this);
        _buttonControl.removeButtonClickedListener(this);
        _buttonControl = null;
    }

    @Override
    public void show() {
        checkControlExists();
        setButtonAppearance();
        _formItem.registerPropertyChangedListener(this);
        _buttonControl.addButtonClickedListener(this);
        _buttonControl.show();

        // Auto-send fires when the item has never succeeded, or when repeats are allowed, meaning
        // neither once-only nor single use. For example, an item that already succeeded, with
        // autoSendOnceOnly false and isSingleUse false, sends again each time the element is
        // shown; if either flag is true, it does not.
        if (isAutoSend() && (!_formItem.hasBeenSentSuccessfully() || (!isAutoSendOnceOnly() && !_formItem.isSingleUse()))) {
            sendRequest();
        }
    }

    /**
     * Picks the wording and colour from the item's outcome: success text and colour, failed text
     * and colour, or the caption and normal colour when nothing has been sent or no outcome is
     * recorded. Empty success or failed texts fall back to the translated caption. The work is
     * posted to the main looper and does nothing if the control was cleared in the meantime.
     */
    private void setButtonAppearance() {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (_buttonControl == null) {
                    return;
                }
                String buttonText;
                String colour;

                // isSucceeded returns a Boolean that can be null, meaning no outcome is recorded,
                // so only a sent item with a definite result gets the success or failure wording.
                if (_formItem.isSent() && _formItem.isSucceeded() != null) {
                    if (_formItem.isSucceeded()) {
                        buttonText = Translator.translate(getFormDefinition(), getId(), "Success Text", getSuccessText());

                        if (StringUtility.isNullOrEmpty(buttonText)) {
                            buttonText = Translator.translate(getFormDefinition(), getId(), "Caption", getCaption());
                        }

                        _buttonControl.setText(buttonText);
                        colour = getSuccessColour();
                    } else {
                        buttonText = Translator.translate(getFormDefinition(), getId(), "Failed Text", getFailedText());

                        if (StringUtility.isNullOrEmpty(buttonText)) {
                            buttonText = Translator.translate(getFormDefinition(), getId(), "Caption", getCaption());
                        }

                        _buttonControl.setText(buttonText);
                        colour = getFailedColour();
                    }
                } else {
                    buttonText = Translator.translate(getFormDefinition(), getId(), "Caption", getCaption());
                    _buttonControl.setText(buttonText);
                    colour = getColour();
                }

                _buttonControl.setColour(colour);
                // The button is disabled when the element is disabled, or when a single-use item
                // has already succeeded.
                _buttonControl.setEnabled(isEnabled() && canButtonBeClicked());
            }
        });
    }

    @Override
    public void hide() {
        checkControlExists();
        _buttonControl.hide();

        // Under the lock, cancelling and clearing _request means a completion that arrives later
        // finds no request and returns, so nothing changes after hide. Clearing the guard flag
        // lets later SentAt and Succeeded changes redraw the button again.
        synchronized (_requestLock) {
            if (_request != null) {
                if (_requestProgress != null) {
                    if (_requestProgress.isShowing()) {
                        _requestProgress.dismiss();
                    }
                }
                _request.cancel();
                _updatingFormItemValue = false;
                _request = null;
            }
        }
    }

    @Override
    public FormItem getItem() {
        return _formItem;
    }

    @Override
    public void setItem(FormItem formItem) {
        if (!(formItem instanceof RequestFormItem))
            throw new IllegalArgumentException("RequestButtonElement expects a request form item");

        _formItem = (RequestFormItem) formItem;
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {
        if (_buttonControl != null) {
            final ButtonControl control = _buttonControl;
            // A null outcome counts as neither succeeded nor failed, so live edits to success or
            // failed text and colour only repaint the state the button is currently showing.
            boolean succeeded = (_formItem.isSucceeded() != null) && _formItem.isSucceeded();
            boolean failed = (_formItem.isSucceeded() != null) && !_formItem.isSucceeded();

            if (succeeded && "SuccessColour".equals(propertyName)) {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        control.setColour(getSuccessColour());
                    }
                });
            } else if (failed && "FailedColour".equals(propertyName)) {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        control.setColour(getFailedColour());
                    }
                });
            } else if (succeeded && "SuccessText".equals(propertyName)) {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        control.setText(getSuccessText());
                    }
                });
            } else if (failed && "FailedText".equals(propertyName)) {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        control.setText(getFailedText());
                    }
                });
            }
        }

        super.onElementPropertyChanged(propertyName);
    }

    @Override
    public void validate(Collection<FormElementValidationError> colErrors) {
        _validationUtils.validate(this, colErrors);
    }

    private boolean canButtonBeClicked() {
        // Example: for a single-use item, Succeeded true gives false; Succeeded null or false
        // gives true. A multi-use item is always clickable.
        return !_formItem.isSingleUse() || (_formItem.isSucceeded() == null) || !_formItem.isSucceeded();
    }

    @Override
    protected void onFormItemPropertyChanged(String propertyName) {
        // An IsSingleUse change always redraws because it changes whether the button can be
        // clicked. SentAt and Succeeded changes are skipped while a send is in progress, because
        // that send path redraws the button itself when it finishes.
        if ("IsSingleUse".equals(propertyName)) {
            setButtonAppearance();
        } else if ("SentAt".equals(propertyName) || "Succeeded".equals(propertyName)) {
            if (!_updatingFormItemValue) {
                setButtonAppearance();
            }
        }
    }

    @Override
    public void onFormControlButtonClicked(IButtonControl buttonControl, Context context) {
        if (canButtonBeClicked()) {
            sendRequest();
        }
    }

    @Override
    public void saveValue() {
        // No value for this form element
    }

    @Override
    public boolean isReadyForValidation() {
        // Validation applies only while the element is enabled.
        return isEnabled();
    }

    private DataContainerUtils<RequestButtonElement> _dcUtils = new DataContainerUtils<>();
    @Override
    public final void setFormDataContainer(FormDataContainer containerProvider) {
        _dcUtils.setFormDataContainer(this, containerProvider);
    }

    @Override
    public final void clearFormDataContainer() {
        _dcUtils.clearFormDataContainer(this);
    }

    private ValidationUtils<RequestButtonElement> _validationUtils = new ValidationUtils<>();

    private void sendRequest() {
        // _buttonControl must be set; both callers, show and the click handler, run only after
        // setControl.
        final Activity activity = _buttonControl.getActivity();

        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }

        // Set before the worker thread starts, so the setSentAt and setSucceeded calls it triggers
        // do not redraw the button partway through.
        _updatingFormItemValue = true;

        final ProgressDialog pd = DialogUtils.showProgressDialog(activity, null,
                Translator.translate(getFormDefinition(), getId(), "PromptText", getPromptText()));

        // Created without a looper, so it binds to the looper of the thread that calls
        // sendRequest; failure and offline handling later run on that thread.
        final Handler handler = new Handler();

        final TaskEventRequestSentListener completeListener = new TaskEventRequestSentListener() {
            @Override
            public void requestSent() {
                boolean success = false;
                TaskData taskData = null;

                // The request is taken and cleared under the lock, so a completion is handled at
                // most once and is ignored once hide has cancelled the request. Because the worker
                // holds the same lock while storing _request, a callback that arrives early waits
                // until the field has been set.
                synchronized (_requestLock) {
                    if (_request != null && !_request.getCancelled()) {
                        success = true;
                        taskData = _request.getData();
                        _request = null;
                    }
                }

                if (!success) {
                    return;
                }

                final Activity activity = _buttonControl.getActivity();

                if (FormControlUtils.isFragmentInvalid(activity)) {
                    EventLog.addLogEntry(LogSeverity.Warning,
                            "No activity for fragment, so aborting operation on " + RequestButtonElement.this.getClass().getSimpleName());
                    return;
                }

                if (activity != null && activity.isFinishing()) {
                    EventLog.addLogEntry(LogSeverity.Information,
                            "Fragment already destroyed, so aborting operation on " +RequestButtonElement.this.getClass().getSimpleName());
                    return;
                }

                if (success) {
                    _formItem.setSucceeded(true);

                    // If storing the returned data throws, the outcome is switched to failed
                    // before the button is redrawn.
                    try {
                        _formItem.getDataContainer().updateData(taskData);
                    } catch (Exception e) {
                        EventLog.logException("Exception in request", e);
                        _formItem.setSucceeded(false);
                    }

                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    setButtonAppearance();
                    _updatingFormItemValue = false;
                }
            }
        };

        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The same timestamp is recorded on the item and passed with the request.
                final DateTime requestDateTime = DateTime.now();
                _formItem.setSentAt(requestDateTime);
                // The attempt is reported before the connection state is read, so the check below
                // sees any state change the attempt causes.
                RemoteConnectionState.getInstance().onAttemptRequest();

                // Relies on the declaration order of ConnectionStatus: every state declared at or
                // after Online counts as connected.
                if (RemoteConnectionState.getInstance().getConnectionState().ordinal() >= ConnectionStatus.Online.ordinal()) {
                    try {
                        synchronized (_requestLock) {
                            _requestProgress = pd;
                            _request = TaskEventManager.Instance.sendRequestAsync(
								_formItem.getMessageName(),
                                _formItem.getDataContainer().getTask(),
                                _formItem.getFormData(),
                                TaskDataFormat.Xml,
                                requestDateTime,
                                completeListener);
                        }
                    } catch (final Throwable e) {
                        // When queuing fails, the outcome is recorded and the button redrawn at
                        // once. Dismissing the dialog and showing the error message go through the
                        // handler.
                        _formItem.setSucceeded(false);
                        _updatingFormItemValue = false;
                        setButtonAppearance();

                        final String errorMessage = ApplicationBase.getGlobalContext().getString(R.string.failed_to_send_request);
                        final String errorTitle = ApplicationBase.getGlobalContext().getString(R.string.failed_to_send_request_title);

                        EventLog.addLogEntry(LogSeverity.Error, errorMessage);

                        EventLog.logException(e);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The control may have been cleared by the time this runs, so the
                                // activity lookup tolerates a null control.
                                final Activity activity = _buttonControl != null ? _buttonControl.getActivity() : null;

                                if (FormControlUtils.isFragmentInvalid(activity)) {
                                    EventLog.addLogEntry(LogSeverity.Warning,
                                            "No activity for fragment, so partially aborting operation on " + "RequestButtonElement");
                                    return;
                                }

                                if (activity != null && activity.isFinishing()) {
                                    EventLog.addLogEntry(LogSeverity.Information,
                                            "Fragment already destroyed, so aborting operation on " +RequestButtonElement.this.getClass().getSimpleName());
                                    return;
                                }

                                // Clears the shared request state under the lock so hide and any
                                // completion see that no request is outstanding.
                                synchronized (_requestLock) {
                                    pd.dismiss();
                                    _requestProgress = null;
                                    _request = null;
                                }

                                DialogUtils.showOKDialog(activity, errorMessage,
                                        errorTitle, null);
                            }
                        });
                    }
                } else {
                    // Offline: no request is sent and the outcome is recorded as failed. The
                    // dialog, the shared state, the guard flag and the redraw are all handled on
                    // the handler's thread.
                    _formItem.setSucceeded(false);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (_requestLock) {
                                pd.dismiss();
                                _requestProgress = null;
                                _request = null;
								_updatingFormItemValue = false;
								setButtonAppearance();
                            }
                        }
                    });
                }
            }
        });

        requestThread.start();
    }
}
