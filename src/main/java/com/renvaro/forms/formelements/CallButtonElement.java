/*
 * Button element that places a phone call to the configured number when its ButtonControl is
 * clicked, bound to a CallFormItem that records when the call happened. On click it checks the SIM
 * and phone type. Without a ready SIM or a phone radio, it shows a dialog asking the user to dial
 * by hand. Otherwise it dials directly when CALL_PHONE is granted, or asks the hosting fragment to
 * request the permission and dials from onRequestPermissionsResult. show attaches this element as
 * the click listener and clearControl detaches it, and validation runs only while the button is
 * enabled.
 */
package com.renvaro.forms.formelements;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.IButtonControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.IFormControlWithPermissionRequest;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlButtonClickedListener;
import com.renvaro.forms.formelements.utils.DataContainerUtils;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.ValidationUtils;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.CallFormItem;
import com.renvaro.forms.rendering.IFormRendererHost;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

import org.joda.time.DateTime;

/**
 * Form Element to perform a telephone call
 */
@FormElementType(name = "Call Button")
public class CallButtonElement extends CallButtonFormElementBase implements
        IFormElementWithFormItem,
        IValuedFormElement,
        FormControlButtonClickedListener,
        IElementWithValidation,
        IFormControlWithPermissionRequest {
    private ButtonControl _buttonControl;
    private CallFormItem _formItem;
    private DataContainerUtils<CallButtonElement> dcUtils = new DataContainerUtils<>();
    private ValidationUtils<CallButtonElement> validationUtils = new ValidationUtils<>();

    public CallButtonElement(Block block) {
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
    public void setControl(IFormControl control, FontSize fontSize) {
        ButtonControl buttonControl;

        // A failed cast is turned into null, so both a wrong control type and a null control end
        // in the same IllegalArgumentException.
        try {
            buttonControl = (ButtonControl) control;
        } catch (ClassCastException cce) {
            buttonControl = null;
        }

        if (buttonControl == null) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        _buttonControl = buttonControl;
        // Applies alignment and then the shared button state to the newly attached control.
        prepareControl();
    }

    @Override
    public void clearControl() {
        // Requires a control; removes the click listener that show added.
        _buttonControl.removeButtonClickedListener(this);
        _buttonControl = null;
    }

    @Override
    public void show() {
        checkControlExists();

        // Colour and enabled state are reapplied on every show.
        _buttonControl.setColour(getColour());
        _buttonControl.setEnabled(isEnabled());
        // Clicks are handled only from the first show onward.
        _buttonControl.addButtonClickedListener(this);
        _buttonControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();
        _buttonControl.hide();
    }

    @Override
    public FormItem getItem() {
        return _formItem;
    }

    @Override
    public void setItem(FormItem value) {
        // instanceof is false for null, so a null item is rejected here too.
        if (!(value instanceof CallFormItem)) {
            throw new IllegalArgumentException("CallButtonElement expects a CallFormItem");
        }

        CallFormItem newItem;
        newItem = (CallFormItem) value;

        _formItem = newItem;
    }

    @Override
    public final void setFormDataContainer(FormDataContainer formDataContainer) {
        this.dcUtils.setFormDataContainer(this, formDataContainer);
    }

    @Override
    public final void clearFormDataContainer() {
        this.dcUtils.clearFormDataContainer(this);
    }

    @Override
    public void saveValue() {
    }

    @Override
    public void validate(Collection<FormElementValidationError> errors) {
        this.validationUtils.validate(this, errors);
    }

    @Override
    public void onFormControlButtonClicked(IButtonControl sender, Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();

        // Either condition alone sends the user to the manual path: a SIM that is not ready, or a
        // device that reports no phone type.
        if (simState != TelephonyManager.SIM_STATE_READY ||
                telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            DialogUtils.showOKDialog(context,
                                     String.format("Please Call %s.", getTelephoneNumber()),
                                     context.getResources().getString(
                                             R.string.dialog_title_makecall),
                                     DialogUtils.DialogIcon.Exclamation);

            // The call time is recorded when the user is asked to dial by hand.
            _formItem.setCalledAt(DateTime.now());
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Permission has not been granted and must be requested.
                IFormRendererHost host = (IFormRendererHost) getControl().getFragment();

                // No call is placed yet and calledAt stays unset; both happen in
                // onRequestPermissionsResult if the user grants the permission.
                host.startPermissionRequest(this, new String[]{Manifest.permission.CALL_PHONE});
            } else {
                // Permission is OK with the user.

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + getTelephoneNumber()));
                context.startActivity(intent);
                // The time recorded is when the dialer activity was started, not when the call
                // connects.
                _formItem.setCalledAt(DateTime.now());
            }
        }
    }

    @Override
    public void prepareControl() {
        // Alignment is applied only for call buttons, before the shared setup in the super call.
        getControl().setAlignment(getAlignment());
        super.prepareControl();
    }

    @Override
    public boolean isReadyForValidation() {
        // Only validate if we're not disabled.
        return isEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + getTelephoneNumber()));
            // No Context is passed here, so the call intent is started from the control's
            // fragment.
            this.getControl().getFragment().startActivity(intent);
            _formItem.setCalledAt(DateTime.now());
        }
    }
}
