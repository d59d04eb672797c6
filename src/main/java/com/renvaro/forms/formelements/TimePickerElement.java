/*
 * Binds a TimeFormItem to a TimeControl so that a form's time field shows and edits the item's
 * value. setItem and setControl must run before show. show pushes the item's bounds and value into
 * the control, rebuilds the list of selectable times, and only then subscribes to both sides.
 * After that, edits in the control flow into the item through updateFormItemValue, and changes to
 * the item's value or bounds flow back into the control, with a shared flag stopping the element's
 * own writes from echoing back. clearControl undoes the subscriptions and drops the control.
 */
package com.renvaro.forms.formelements;

import android.app.Activity;

import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.TimeControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.LocalTime;

/**
 * An implementation of time picker form elements.
 */
@FormElementType(name = "TimePicker")
public class TimePickerElement extends DateOrTimePickerFormElementBase
        implements IFormElementWithFormItem, PropertyChangedListener, FormControlValueChangedListener {
    private TimeFormItem formItem;
    private FontSize fontSize;

    private TimeControl timePickerControl;

    /**
     * Set only while updateFormItemValue is writing into the form item; onFormItemPropertyChanged
     * reads it to ignore the Value change caused by that write, so the control is not reset with
     * its own value.
     */
    private boolean updatingFormItemValue;

    /**
     * Initializes a new instance of the {@link TimePickerElement} class.
     * 
     * @param block
     *            The block in which the form element resides.
     */
    public TimePickerElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return TimeControl.class;
    }

    @Override
    public LabelControl getControl() {
        return timePickerControl;
    }

    @Override
    public void setControl(IFormControl control, FontSize fontSize) {
        // Any other control type is rejected; the font size is stored along with the control,
        // which is then prepared at once.
        if (control instanceof TimeControl) {
            this.timePickerControl = (TimeControl) control;
            this.fontSize = fontSize;
            prepareControl();
        } else {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
    }

    @Override
    public void prepareControl() {
        super.prepareControl();

        // Load the design defaults for the control
        this.timePickerControl.setDefaults();

        // A zero or negative increment is ignored, and the control keeps whatever increment it
        // already has.
        if (getTimeIncrement() > 0) {
            this.timePickerControl.setTimeIncrement(getTimeIncrement());
        }

        // Defaults are loaded before the increment and the visibility, so those element settings
        // are the last values written to the control.
        this.timePickerControl.setVisible(isVisible());
    }

    @Override
    public void clearControl() {
        // Reverses the two subscriptions made in show before releasing the control.
        this.formItem.unregisterPropertyChangedListener(this);
        this.timePickerControl.removeValueChangedListener(this);
        this.timePickerControl = null;
    }

    @Override
    public void show() {
        checkControlExists();

        // Bounds are applied before populateTimeValues so that the generated times are built
        // within them; a null bound leaves the control's current bound in place.
        if (this.formItem.getMinValue() != null) {
            this.timePickerControl.setMinTime(this.formItem.getMinValue());
        }
        if (this.formItem.getMaxValue() != null) {
            this.timePickerControl.setMaxTime(this.formItem.getMaxValue());
        }
        this.timePickerControl.populateTimeValues();

        if (this.formItem.getValue() != null) {
            this.timePickerControl.setValue(this.formItem.getValue());
        } else {
            this.timePickerControl.setValue(null);
        }

        // Listeners are attached only after the initial value is pushed, so that push does not
        // reach onFormControlValueChanged through this element.
        this.formItem.registerPropertyChangedListener(this);
        this.timePickerControl.addValueChangedListener(this);
        this.timePickerControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();
        this.timePickerControl.hide();
    }

    @Override
    public FormItem getItem() {
        return this.formItem;
    }

    @Override
    public void setItem(FormItem item) {
        if (!(item instanceof TimeFormItem)) {
            throw new IllegalArgumentException("TimePickerElement expects a TimeFormItem");
        }

        this.formItem = (TimeFormItem) item;
    }

    @Override
    public void saveValue() {
        // A hidden or read-only element leaves the form item's value unchanged.
        if (isVisible() && !isControlReadOnly()) {
            LocalTime controlValue = getControlValue();
            updateFormItemValue(controlValue);
        }
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {
        // The control may be absent here, before setControl or after clearControl, hence the null
        // check; the base class is notified in every case.
        if (this.timePickerControl != null && "TimeIncrement".equals(propertyName)) {
            if (getTimeIncrement() > 0) {
                this.timePickerControl.setTimeIncrement(getTimeIncrement());

                // Updates the values of the time picker
                this.timePickerControl.populateTimeValues();

            }
        }
        super.onElementPropertyChanged(propertyName);

    }

    private LocalTime getControlValue() {
        LocalTime value = this.timePickerControl.getValue();
        return value;
    }

    /**
     * The try/finally clears the flag even when setValue throws, for example with the
     * InvalidValueException handled in onFormControlValueChanged.
     */
    private synchronized void updateFormItemValue(LocalTime value) {
        this.updatingFormItemValue = true;
        try {
            this.formItem.setValue(value);
        } finally {
            this.updatingFormItemValue = false;
        }
    }

    @Override
    protected void onFormItemPropertyChanged(String propertyName) {
        // Only Value, MinValue and MaxValue are mirrored; a changed bound rebuilds the selectable
        // times, but a bound that became null is not pushed to the control.
        if ("Value".equals(propertyName)) {
            if (!this.updatingFormItemValue) {
                this.timePickerControl.setValue(this.formItem.getValue());
            }
        } else if ("MinValue".equals(propertyName)) {
            if (this.formItem.getMinValue() != null) {
                this.timePickerControl.setMinTime(this.formItem.getMinValue());
                this.timePickerControl.populateTimeValues();
            }
        } else if ("MaxValue".equals(propertyName)) {
            if (this.formItem.getMaxValue() != null) {
                this.timePickerControl.setMaxTime(this.formItem.getMaxValue());
                this.timePickerControl.populateTimeValues();
            }
        }
    }

    @Override
    public void onFormControlValueChanged(FormControl sender) {
        // A rejected value is reported to the user in an OK dialog instead of propagating out of
        // the control's listener.
        try {
            LocalTime value = getControlValue();
            updateFormItemValue(value);
        } catch (InvalidValueException e) {
            Activity activity = sender.getActivity();
            // Without a usable activity no dialog can be shown, so the error is only logged as a
            // warning.
            if (FormControlUtils.isFragmentInvalid(activity)) {
                EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so partially aborting operation on " + getClass()
                    .getSimpleName());
                return;
            }
            String errorTitle = DialogUtils.getErrorTitle(activity);
            DialogUtils.showOKDialog(activity, e.getMessage(), errorTitle, DialogUtils.DialogIcon.Error);
        }
    }

    @Override
    public boolean isItemValueFormulaDefined() {
        // Returns false when no item has been set yet.
        if (this.formItem != null) {
            return this.formItem.isValueFormulaDefined();
        } else {
            return false;
        }
    }
}
