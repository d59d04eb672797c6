/*
 * Combo box element bound to an OptionListFormItem that holds a single string value. setControl
 * fills the control with the item's options before the inherited preparation step. Values chosen
 * in the control are written through updateFormItemValue under a flag that stops them being echoed
 * back, while item changes made elsewhere are posted to the main looper and copied onto the
 * control.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.ArrayList;
import java.util.List;

@FormElementType(name = "Combobox")
public class OptionComboBoxElement extends ColumnBreakElement.ComboBoxCommonImpl
        implements PropertyChangedListener, FormControlValueChangedListener, FormItemValueChangedListener {
    /**
     * True only while updateFormItemValue sets the item's value, so the item callback raised by
     * that set is not sent back to the control.
     */
    private boolean updatingFormItemValue;
    private OptionListFormItem formItem;

    public OptionComboBoxElement(Block block) {
        super(block);
    }

    @Override
    public FormItem getItem() {
        return this.formItem;
    }

    @Override
    public void setItem(FormItem item) {
        if (!(item instanceof OptionListFormItem)) {
            throw new IllegalArgumentException("OptionComboBoxElement expects a OptionListFormItem");
        }
        this.formItem = (OptionListFormItem) item;
    }

    @Override
    public void setControl(IFormControl control, FontSize fontSize) {
        // The fontSize argument is not used; the control is stored before prepareControl fills it.
        super.setControl(control);
        this.prepareControl();
    }

    @Override
    public void prepareControl() {
        // The option list is loaded before the inherited preparation step runs.
        this.populateItemList();
        super.prepareControl();
    }

    private void populateItemList() {
        List<NameValuePair> itemList = new ArrayList<NameValuePair>();

        // Adds one blank entry at the top unless the first option is already blank, so the list
        // starts with a single empty choice; for example ["A","B"] gives "", A, B, ["","A"] stays
        // "", A, and an empty list gives just "".
        if (formItem.getItems().size() < 1
                || !StringUtility.isNullOrEmpty(formItem
                .getItems().get(0))) {
            itemList.add(new NameValuePair("", ""));
        }

        for (String item : this.formItem.getItems()) {
            // Each option text serves as both the name and the value of its entry.
            itemList.add(new NameValuePair(item, item));
        }

        getControl().setItems(itemList);
    }

    @Override
    public void clearControl() {
        this.formItem.unregisterFormItemValueChangedListener(this);
        getControl().removeValueChangedListener(this);
        // Uses the one-argument setControl, so the two-argument override above, which would call
        // prepareControl, is not run for the null control.
        this.setControl(null);
    }

    @Override
    protected synchronized void updateFormItemValue(String value) {
        // The flag covers only callbacks raised while setValue runs; the method is synchronized so
        // two concurrent writes cannot interleave their flag updates.
        this.updatingFormItemValue = true;
        this.formItem.setValue(value);
        this.updatingFormItemValue = false;
    }

    @Override
    protected String getFormItemValue() {
        return this.formItem.getValue();
    }

    @Override
    public void onFormItemValueChanged(FormItem item, Object value) {
        if (!this.updatingFormItemValue) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper and reads the item's value at that time, so the
                    // control shows the latest value even if it changed again after posting.
                    getControl().setValue(formItem.getValue());
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    @Override
    public boolean isItemValueFormulaDefined() {
        if (this.formItem != null)
            return this.formItem.isValueFormulaDefined();
        else
            return false;
    }

}
