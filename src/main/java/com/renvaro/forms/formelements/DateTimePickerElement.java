/*
 * Binds a combined date-and-time control to a DateTimeFormItem. setControl checks the type, and
 * prepareControl applies the configured time increment and then the control's defaults. show loads
 * the value and the optional minimum and maximum before subscribing to item and control changes.
 * Each control change is written to the item at once; a rejected value produces an error dialog,
 * or a logged warning when the activity is no longer usable. A flag raised around each write keeps
 * the item's resulting Value notification out of the control.
 */
package com.renvaro.forms.formelements;

import android.app.Activity;

import com.renvaro.business.forms.exceptions.InvalidValueException;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.DateTimeControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

@FormElementType(name = "DateTimePicker")
public class DateTimePickerElement extends DateOrTimePickerFormElementBase implements IFormElementWithFormItem,
		PropertyChangedListener,
		FormControlValueChangedListener {

	/**
	 * Null before setControl and after clearControl; show and hide guard it with
	 * checkControlExists.
	 */
	private DateTimeControl _dateTimePickerControl;
	private FontSize _fontSize;
	private DateTimeFormItem _formItem;
	private boolean _updatingFormItemValue;

	public DateTimePickerElement(Block container) {
		super(container.getContainer());
	}

	@Override
	public Class<?> getControlType() {
		return DateTimeControl.class;
	}

	@Override
	public LabelControl getControl() {
		return _dateTimePickerControl;
	}

	@Override
	public void setControl(IFormControl control, FontSize fontSize) {
		if (!(control instanceof DateTimeControl))
			throw new IllegalArgumentException("The control is not of the expected type");
		_dateTimePickerControl = (DateTimeControl) control;
		_fontSize = fontSize;
		prepareControl();
	}

	@Override
	public void prepareControl() {
		// The increment is set before setDefaults and is read only at preparation time in this
		// element, so a later change reaches the control only through another prepareControl call.
		_dateTimePickerControl.setTimeIncrement(getTimeIncrement());
		_dateTimePickerControl.setDefaults();
		super.prepareControl();
	}

	@Override
	public void clearControl() {
		// Undoes both subscriptions made in show before dropping the control; it needs the item,
		// so setItem must have run first.
		_formItem.unregisterPropertyChangedListener(this);
		_dateTimePickerControl.removeValueChangedListener(this);
		_dateTimePickerControl = null;
	}

	@Override
	public void show() {
		checkControlExists();
		// The value and limits are loaded before the value listener is added, so this setup is not
		// written back to the item.
		_dateTimePickerControl.setValue(_formItem.getValue());
		if (_formItem.getMinValue() != null) {
			_dateTimePickerControl.setMinDate(_formItem.getMinValue());
		}
		if (_formItem.getMaxValue() != null) {
			_dateTimePickerControl.setMaxDate(_formItem.getMaxValue());
		}
		_formItem.registerPropertyChangedListener(this);
		_dateTimePickerControl.addValueChangedListener(this);
		_dateTimePickerControl.show();
	}

	@Override
	public void hide() {
		checkControlExists();
		_dateTimePickerControl.hide();
	}

	@Override
	public FormItem getItem() {
		return _formItem;
	}

	@Override
	public void setItem(FormItem item) {
		if (item instanceof DateTimeFormItem)
			_formItem = (DateTimeFormItem) item;
		else
			throw new IllegalArgumentException("DateTimePickerElement expects a DateTimeFormItem");

	}

	@Override
	public void saveValue() {
		// Only a visible, editable element copies its control value back; otherwise the item keeps
		// what it has.
		if (isVisible() && !isControlReadOnly())
			updateFormItemValue(getControlValue());
	}

	private DateTime getControlValue() {
		return _dateTimePickerControl.getValue();
	}

	private synchronized void updateFormItemValue(DateTime value) {
		_updatingFormItemValue = true;
		try {
			// The finally block clears the flag even when the item rejects the value, so outside
			// Value changes are not ignored afterwards.
			_formItem.setValue(value);
		} finally {
			_updatingFormItemValue = false;
		}
	}

	@Override
	protected void onFormItemPropertyChanged(String propertyName) {
		if ("Value".equals(propertyName)) {
			// Skips the notification caused by this element's own write, so the control is not
			// reset to the value it just produced.
			if (!_updatingFormItemValue) {
				_dateTimePickerControl.setValue(_formItem.getValue());
			}
		} else if ("MinValue".equals(propertyName)) {
			// A limit set back to null is not passed to the control.
			if (_formItem.getMinValue() != null) {
				_dateTimePickerControl.setMinDate(_formItem.getMinValue());
			}
		} else if ("MaxValue".equals(propertyName)) {
			if (_formItem.getMaxValue() != null) {
				_dateTimePickerControl.setMaxDate(_formItem.getMaxValue());
			}
		}
	}

	@Override
	public void onFormControlValueChanged(FormControl formControl) {
		// Only InvalidValueException is caught here and shown to the user; other exceptions reach
		// the caller.
		try {
			updateFormItemValue(getControlValue());
		} catch (InvalidValueException e) {
			Activity activity = formControl.getActivity();

			// With no usable activity, only a warning naming this class is logged and no dialog is
			// attempted.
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

	@Override
	public boolean isItemValueFormulaDefined() {
		// Without a bound item there is no formula to report.
		if (_formItem != null)
			return _formItem.isValueFormulaDefined();
		else
			return false;
	}
}
