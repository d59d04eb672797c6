/*
 * Binds an option-list form item to a single-choice list control, shown as radio or push buttons,
 * and keeps the item's value and the control's value in step in both directions. setItem must run
 * before setControl, because setControl copies the item's options and the base class layout
 * settings into the control. show then copies the item's value into the control and attaches
 * listeners on both sides, and clearControl detaches them. Edits made in the control are written
 * through to the item under a guard flag, so the change event that write raises is not sent back
 * to the control. Item changes from elsewhere are posted to the main thread.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.SingleOptionListControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "RadioButtons")
public class OptionsListRadioButtonElement extends RadioButtonFormElementBase
        implements IFormElementWithFormItem, IValuedFormElement, PropertyChangedListener, FormControlValueChangedListener, FormItemValueChangedListener {
    private FontSize fontSize;
    private OptionListFormItem formItem;
    private SingleOptionListControl listControl;
    /**
     * True only while updateFormItemValue is writing to the item, so onFormItemValueChanged
     * ignores the change event caused by that write instead of pushing the same value back into
     * the control.
     */
    private boolean updatingFormItemValue;

    public OptionsListRadioButtonElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return SingleOptionListControl.class;
    }

    @Override
    public LabelControl getControl() {
        return listControl;
    }

    @Override
    public void setControl(IFormControl iFormControl, FontSize fontSize) {
        if (!(iFormControl instanceof SingleOptionListControl))
            throw new IllegalArgumentException("The control is not of the expected type");

        listControl = (SingleOptionListControl)iFormControl;
        this.fontSize = fontSize;
        listControl.setStartOnNewLine(isStartOnNewLine());
        listControl.setColumnCount(getNumberOfColumns());
        // formItem must already have been set by setItem; the option list comes from the item, not
        // from this element.
        listControl.setItems(formItem.getItems());
        listControl.setItemColours(getItemColours());
        listControl.setUsingPushButtons(isUsingPushButtons());
        listControl.setLargeButtons(isLargeButtons());
        listControl.setExtraSpacing(isExtraSpacing());
        prepareControl();
    }

    @Override
    public void clearControl() {
        // Removes the same three listeners that show adds. listControl must still be set here,
        // because it is dereferenced before it is cleared.
        formItem.unregisterPropertyChangedListener(this);
        formItem.unregisterFormItemValueChangedListener(this);
        listControl.removeValueChangedListener(this);
        listControl = null;
    }

    @Override
    public void show() {
        checkControlExists();
        // The value is copied before the control's listener is attached, so this initial setValue
        // cannot reach onFormControlValueChanged and write back to the item.
        listControl.setValue(formItem.getValue());
        formItem.registerPropertyChangedListener(this);
        formItem.registerFormItemValueChangedListener(this);
        listControl.addValueChangedListener(this);
        listControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();
        listControl.hide();
    }

    @Override
    public FormItem getItem() {
        return formItem;
    }

    @Override
    public void setItem(FormItem formItem) {
        if (!(formItem instanceof OptionListFormItem))
            throw new IllegalArgumentException("OptionListFormItem expects an option list form item");

        this.formItem = (OptionListFormItem)formItem;
    }

    @Override
    public void saveValue() {
        // Only update the form item from the form control if the control is visible to the user
        // - otherwise event hooking etc will ensure the form item and control values are consistent.
        if (isVisible() && !isControlReadOnly()) {
            updateFormItemValue(listControl.getValue());
        }
    }

    @Override
    public void onFormItemValueChanged(FormItem formItem, Object o) {
        // The update is posted to the main looper, so the control is changed on the main thread
        // whichever thread raised the item change.
        if (!updatingFormItemValue && listControl != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read into a local because clearControl may set it to null
                    // between posting and running; in that case the update is skipped.
                    SingleOptionListControl control = listControl;
                    if (control != null) {
                        control.setValue(OptionsListRadioButtonElement.this.formItem.getValue());
                    }
                }
            });
        }
    }

    /**
     * A null control value is stored as an empty string. For example, with no option selected,
     * getValue returns null and the item receives "".
     */
    private synchronized void updateFormItemValue(String value) {
        updatingFormItemValue = true;
        formItem.setValue(value == null ? "" : value);
        updatingFormItemValue = false;
    }

    @Override
    public void onFormControlValueChanged(FormControl formControl) {
        // Each edit in the control is saved to the item at once, so saveValue only repeats this
        // write when the control is visible and editable.
        updateFormItemValue(listControl.getValue());
    }

    @Override
    public boolean isItemValueFormulaDefined() {
        // Reports false rather than failing when no item has been set yet.
        if (formItem != null) {
            return formItem.isValueFormulaDefined();
        }

        return false;
    }
}
