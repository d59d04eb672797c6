/*
 * Binds a data-tree picker control to a DataTreeFormItem. setItem stores the item and drops the
 * cached tree; setControl takes the DataTreeControl, and prepareControl gives it the tree, picker
 * title and caption placement before the base preparation runs. show loads the item value and
 * subscribes both ways, so later control changes are written to the item and outside item changes
 * reach the control, with a flag stopping the element's own write from echoing back. Picker title
 * changes are applied on the Android main thread.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.business.forms.datasources.DataTree;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.DataTreeControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.DataTreeFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "DataTreePicker")
public class DataTreeValuePickerElement extends DataTreeValuePickerFormElementBase implements IFormElementWithFormItem,
		IValuedFormElement,
		PropertyChangedListener,
		FormControlValueChangedListener {

	/**
	 * Null before setControl and after clearControl, which is why the change handlers test it
	 * before use.
	 */
	private DataTreeControl dataPickerControl;
	private DataTree dataSource;
	private FontSize fontSize;
	private DataTreeFormItem formItem;
	private boolean updatingFormItemValue;

	public DataTreeValuePickerElement(Block container) {
		super(container.getContainer());
	}

	/**
	 * Fetched from the form item, which loads its tree on the way; a new item or a "DataSourceName"
	 * change resets it.
	 */
	private DataTree getDataSource() {
		if (dataSource == null) {
			dataSource = formItem.getDataSource();
		}

		return dataSource;
	}

	@Override
	public Class<?> getControlType() {
		return DataTreeControl.class;
	}

	@Override
	public LabelControl getControl() {
		return dataPickerControl;
	}

	@Override
	public void setControl(IFormControl control, FontSize fontSize) {
		// Any other control type, null included, is rejected before the field changes.
		if (!(control instanceof DataTreeControl))
			throw new IllegalArgumentException("The control is not of the expected type");
		dataPickerControl = (DataTreeControl) control;
		prepareControl();
	}

	@Override
	public void prepareControl() {
		// Needs setItem to have run first, since getDataSource reads the tree from the form item.
		dataPickerControl.setDataSource(getDataSource());
		dataPickerControl.setPickerTitle(getPickerTitle());
		dataPickerControl.setCaptionOnSeparateLine(isCaptionOnSeparateLine());
		super.prepareControl();
	}

	@Override
	public void clearControl() {
		formItem.unregisterPropertyChangedListener(this);
		dataPickerControl.removeValueChangedListener(this);
		// The tree is detached from the control before the reference is dropped.
		dataPickerControl.setDataSource(null);
		dataPickerControl = null;
	}

	@Override
	public void show() {
		// The value is loaded before the value listener is added, so this load is not written back
		// to the item.
		checkControlExists();
		dataPickerControl.setValue(formItem.getValue());
		formItem.registerPropertyChangedListener(this);
		dataPickerControl.addValueChangedListener(this);
		dataPickerControl.show();
	}

	@Override
	public void hide() {
		checkControlExists();
		dataPickerControl.hide();
	}

	@Override
	public FormItem getItem() {
		return formItem;
	}

	@Override
	public void setItem(FormItem item) {
		if (item instanceof DataTreeFormItem) {
			formItem = (DataTreeFormItem) item;
			dataSource = null;
		} else
			throw new IllegalArgumentException("DataTreePickerElement expects a DataTreeFormItem");
	}

	@Override
	public void saveValue() {
		if (isVisible() && !isControlReadOnly())
			updateFormItemValue(dataPickerControl.getValue());
	}

	@Override
	protected void onElementPropertyChanged(final String propertyName) {

		if (dataPickerControl != null && DataTreeValuePickerFormElementBase.PickerTitlePropertyName
				.equals(propertyName)) {
			// Posted to the main looper, where Android views must be updated; the null test is
			// repeated inside because clearControl may run before the posted task does.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (dataPickerControl != null)
						dataPickerControl.setPickerTitle(getPickerTitle());
				}
			});
		}

		// The base class still receives every property change, the picker title included.
		super.onElementPropertyChanged(propertyName);
	}

	@Override
	public void onFormControlValueChanged(FormControl formControl) {
		updateFormItemValue(dataPickerControl.getValue());
	}

	/**
	 * Marks the element's own write so that a Value notification raised during setValue is not
	 * pushed back into the control.
	 */
	synchronized private void updateFormItemValue(String value) {
		updatingFormItemValue = true;
		formItem.setValue(value);
		updatingFormItemValue = false;
	}

	@Override
	protected void onFormItemPropertyChanged(String propertyName) {

		if ("Value".equals(propertyName)) {

			// The notification arrives posted, after the flag is reset and possibly after the
			// page that held the control has gone.
			if (!updatingFormItemValue && dataPickerControl != null) {
				dataPickerControl.setValue(formItem.getValue());
			}

		} else if ("DataSourceName".equals(propertyName)) {
			// The cached tree is dropped so getDataSource fetches the tree for the new name; with
			// no control attached, prepareControl fetches it later.
			dataSource = null;
			if (dataPickerControl != null)
				dataPickerControl.setDataSource(getDataSource());
		}
	}

	@Override
	public boolean isItemValueFormulaDefined() {
		if (formItem != null) {
			return formItem.isValueFormulaDefined();
		} else {
			return false;
		}
	}
}
