/*
 * Binds a date control to a DateFormItem. setControl accepts only a DateControl and prepares it
 * with its defaults; show loads the item's value and any minimum and maximum dates, then
 * subscribes to item property changes and control value changes. Control changes are written to
 * the item at once, and when the item rejects a value with InvalidValueException an error dialog
 * shows its message, unless the activity is no longer usable, in which case a warning is logged
 * instead. setItem must come before show and clearControl, which both use the item.
 */
package com.renvaro.forms.formelements;

import android.app.Activity;

import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.DateControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

@FormElementType(name = "DatePicker")
public class DatePickerElement extends CaptionedFormElementBase implements IFormElementWithFormItem,
		IValuedFormElement,
		PropertyChangedListener,
		FormControlValueChangedListener {

	private DateControl datePickerControl;
	private FontSize fontSize;
	private DateFormItem formItem;
	private boolean updatingFormItemValue;

	public DatePickerElement(Block container) {
		super(container.getContainer());
	}

	@Override
	public Class<?> getControlType() {
		return DateControl.class;
	}

	@Override
	public LabelControl getControl() {
		return datePickerControl;
	}

	@Override
	public void setControl(IFormControl control, FontSize fontSize) {
		if (!(control instanceof DateControl))
			throw new IllegalArgumentException("The control is not of the expected type");
		datePickerControl = (DateControl) control;
		this.fontSize = fontSize;
		prepareControl();
	}

	@Override
	public void prepareControl() {
		datePickerControl.setDefaults();
		super.prepareControl();
	}

	@Override
	public void clearControl() {
		formItem.unregisterPropertyChangedListener(this);
		datePickerControl.removeValueChangedListener(this);
		datePickerControl = null;
	}

	@Override
	public void show() {
		checkControlExists();
		datePickerControl.setValue(formItem.getValue());
		// A null limit is not passed to the control, so the control keeps whatever bound it
		// already has.
		if (formItem.getMinValue() != null) {
			datePickerControl.setMinDate(formItem.getMinValue());
		}
		if (formItem.getMaxValue() != null) {
			datePickerControl.setMaxDate(formItem.getMaxValue());
		}
		// Listeners are added only after the value and limits are loaded, so that setup is not
		// written back to the item.
		formItem.registerPropertyChangedListener(this);
		datePickerControl.addValueChangedListener(this);
		datePickerControl.show();
	}

	@Override
	public void hide() {
		checkControlExists();
		datePickerControl.hide();
	}

	@Override
	public FormItem getItem() {
		return formItem;
	}

	@Override
	public void setItem(FormItem item) {
		if (item instanceof DateFormItem)
			formItem = (DateFormItem) item;
		else
			throw new IllegalArgumentException("DatePickerElement expects a DateFormItem");

	}

	@Override
	public void saveValue() {
		if (isVisible() && !isControlReadOnly())
			updateFormItemValue(getControlValue());
	}

	private DateTime getControlValue() {
		return datePickerControl.getValue();
	}

	@Override
	public void onFormControlValueChanged(FormControl formControl) {
		// Unlike saveValue, this write skips the visibility and read-only check and reports a
		// rejected value to the user instead of passing the exception on.
		try {
			updateFormItemValue(getControlValue());
		} catch (InvalidValueException e) {
			Activity activity = formControl.getActivity();

			// Without a usable activity there is nowhere to show the dialog, so the rejection is
			// only logged and nothing here resets the control.
			if (FormControlUtils.isFragmentInvalid(activity)) {
				EventLog.addLogEntry(
						LogSeverity.Warning,
						"No activity for fragment, so partially aborting operation on "
								+ this.getClass().getSimpleName());
				return;
			}

			String errorTitle = DialogUtils.getErrorTitle(activity);
			DialogUtils.showOKDialog(activity, e.getMessage(), errorTitle,
					DialogUtils.DialogIcon.Error);
		}
	}

	synchronized private void updateFormItemValue(DateTime value) {
		updatingFormItemValue = true;
		// The finally block lowers the flag even when setValue throws InvalidValueException, so
		// later outside value changes still reach the control.
		try {
			formItem.setValue(value);
		} finally {
			updatingFormItemValue = false;
		}
	}

	@Override
	protected void onFormItemPropertyChanged(String propertyName) {
		// clearControl unregisters this listener before it drops the control, which keeps these
		// calls from running without one.
		if ("Value".equals(propertyName)) {

			if (!updatingFormItemValue) {
				datePickerControl.setValue(formItem.getValue());
			}
		} else if ("MinValue".equals(propertyName)) {
			// A limit set back to null is not passed on to the control.
			if (formItem.getMinValue() != null) {
				datePickerControl.setMinDate(formItem.getMinValue());
			}
		} else if ("MaxValue".equals(propertyName)) {
			if (formItem.getMaxValue() != null) {
				datePickerControl.setMaxDate(formItem.getMaxValue());
			}
		}
	}

	@Override
	public boolean isItemValueFormulaDefined() {
		if (formItem != null)
			return formItem.isValueFormulaDefined();
		else
			return false;
	}
}
