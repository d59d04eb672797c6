/*
 * Base for captioned, value-holding elements that bind to a LabelControl, adding a read-only flag
 * plus validation and data-container wiring. The effective read-only state combines the flag with
 * isItemValueFormulaDefined, which subclasses may override. That state decides focus and whether
 * validation runs, and it is what gets pushed to the control on a "ReadOnly" change. validate
 * writes the validation result back to the control as its error.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.formelements.utils.DataContainerUtils;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.ValidationUtils;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

/**
 * Base class for all the form elements which have captions
 */
public abstract class CaptionedFormElementBase extends LabelFormElementBase implements
        IFormElementWithFormItem,
        IValuedFormElement,
        IInteractiveElement {
    public static final String PROP_NAME_READ_ONLY = "ReadOnly";
    public static final String XML_NAME_READ_ONLY = "readOnly";
    private DataContainerUtils<CaptionedFormElementBase> dcUtils = new DataContainerUtils<>();

    private boolean readOnly;

    private ValidationUtils<CaptionedFormElementBase> validationUtils = new ValidationUtils<>();

    protected CaptionedFormElementBase(IFormItemContainer container) {
        super(container);
        // Every captioned element starts with a caption width of 50.
        setCaptionWidth(50);
    }

    @Override
    public boolean isReadyForValidation() {
        // Elements that are read-only or driven by a formula skip validation.
        return !isControlReadOnly();
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    @ElementPropertySetter(xmlName = XML_NAME_READ_ONLY)
    public void setReadOnly(boolean value) {
        if (value != readOnly) {
            readOnly = value;
            onElementPropertyChanged(PROP_NAME_READ_ONLY);
        }
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {
        // A change before a control is attached is dropped; BaseFormElement.prepareControl applies
        // isControlReadOnly when the control is set, since this class is an IInteractiveElement.
        if (getControl() != null) {
            if (PROP_NAME_READ_ONLY.equals(propertyName)) {
                // Ensure that the property changed is run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The control and the effective read-only state are read when the runnable
                        // runs, so the latest value is applied.
                        getControl().setReadOnly(isControlReadOnly());
                    }
                });
            }
        }

        super.onElementPropertyChanged(propertyName);
    }

    @Override
    public abstract LabelControl getControl();

    @Override
    public final boolean isControlReadOnly() {
        // The flag alone is not enough: an element with readOnly false still counts as read-only
        // once a subclass reports a value formula.
        return isReadOnly() || isItemValueFormulaDefined();
    }

    @Override
    public boolean isItemValueFormulaDefined() {
        return false;
    }

    @Override
    public final boolean canReceiveFocus() {
        return getControl() != null && isVisible() && !isControlReadOnly();
    }

    @Override
    public final void validate(Collection<FormElementValidationError> errors) {
        // Requires a control; whatever the validation helper returns is set as the control's
        // error, which also replaces an earlier error.
        getControl().setError(this.validationUtils.validate(this, errors));
    }

    @Override
    public final void setFormDataContainer(FormDataContainer formDataContainer) {
        this.dcUtils.setFormDataContainer(this, formDataContainer);
    }

    @Override
    public final void clearFormDataContainer() {
        this.dcUtils.clearFormDataContainer(this);
    }
}
