/*
 * Binds a combo box to a DataListFormItem. The list shown is built lazily from the item's data
 * list, sorted when a sort order is set, and always headed by an entry whose second value is an
 * empty string. setItem must come before setControl, because setControl builds the list from the
 * item. Item changes to the value or to the list settings flow back into the control, while a flag
 * keeps the item's echo of this element's own write out of the control.
 */
package com.renvaro.forms.formelements;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.controls.ComboBoxControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formelements.utils.Translator;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.formitems.utils.DataListSorter;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.ArrayList;
import java.util.List;

@FormElementType(name = "Combobox")
public class DataBoundComboBoxElement extends ColumnBreakElement.ComboBoxCommonImpl implements 
		IFormElementWithFormItem,
		IValuedFormElement,
		PropertyChangedListener,
		FormControlValueChangedListener {

	private List<NameValuePair> dataSourceItems;
	private FontSize fontSize;
	private DataListFormItem formItem;
	private boolean updatingFormItemValue;

	public DataBoundComboBoxElement(Block container) {
		super(container);
	}

	/**
	 * Example: null text "Choose" gives a head entry from the translated "Choose" and "", followed
	 * by the copied and, if a sort order is set, sorted items; with no null text the head is built
	 * from two empty strings. The cache is reused until a DataSource, NullItemText or SortOrder
	 * change sets it back to null.
	 */
	private List<NameValuePair> getDataSourceItems() {
		if (dataSourceItems == null) {
			// Copied into a new list, so the inserted head entry and the sort do not reorder or
			// grow the data list's own item list.
			dataSourceItems = new ArrayList<NameValuePair>(formItem.getDataList().getItems());

			if (formItem.getSortOrder() != DataListFormItem.ItemSortOrder.None)
				DataListSorter.sort(dataSourceItems, formItem.getSortOrder());

			if (!StringUtility.isNullOrEmpty(formItem.getNullItemText())) {
				String nullItemText = Translator.translate(getFormDefinition(), getId(), "Null Item Text",
						formItem.getNullItemText());
					dataSourceItems.add(0, new NameValuePair(nullItemText, ""));
			} else {
					dataSourceItems.add(0, new NameValuePair("", ""));
			}
		}

		return dataSourceItems;
	}

	@Override
	public void setControl(IFormControl control, FontSize fontSize) {
		// The parent rejects a non-combo control before any items are set on it.
		super.setControl(control);
		this.fontSize = fontSize;
		getControl().setItems(getDataSourceItems());
		prepareControl();
	}

	@Override
	public void clearControl() {
		// Undoes the two subscriptions made in show; getControl must still return the control
		// here, and the control is dropped last.
		formItem.unregisterPropertyChangedListener(this);
		getControl().removeValueChangedListener(this);
		setControl(null);
	}

	@Override
	public FormItem getItem() {
		return formItem;
	}

	@Override
	public void setItem(FormItem item) {
		if (item instanceof DataListFormItem)
			formItem = (DataListFormItem) item;
		else
			throw new IllegalArgumentException("DataBoundComboBoxElement expects a DataListFormItem");
	}

	@Override
	protected String getFormItemValue() {
		return formItem.getValue();
	}

	/**
	 * The flag is up only while setValue runs, so a Value notification raised during that call is
	 * not copied back into the control.
	 */
	synchronized protected void updateFormItemValue(String value) {
		updatingFormItemValue = true;
		formItem.setValue(value);
		updatingFormItemValue = false;
	}

	@Override
	protected void onFormItemPropertyChanged(String propertyName) {

		ComboBoxControl control = getControl();
		if (control != null) {

			// A Value change made from outside this element is mirrored into the control; one
			// caused by this element's own write is skipped.
			if ("Value".equals(propertyName)) {
				if (!updatingFormItemValue)
					control.setValue(formItem.getValue());

			} else if ("DataSource".equals(propertyName)
					|| "NullItemText".equals(propertyName)) {
				// Clearing the cache makes getDataSourceItems rebuild the list, head entry
				// included, from the item's current settings.
				dataSourceItems = null;
				control.setItems(this.getDataSourceItems());
			} else if ("SortOrder".equals(propertyName)) {
				dataSourceItems = null;
				control.setItems(this.getDataSourceItems());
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
