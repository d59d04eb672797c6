/*
 * A text box element in password input mode, backed by a string form item. TextBoxCommonImpl does
 * the shared text box work; this class supplies the input mode and the item class and reads and
 * writes the item's value directly. It applies the item's maximum length to the control when the
 * element is shown and again whenever a MaxLength property change arrives.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Passwordbox")
public class PasswordBoxElement extends TextBoxCommonImpl<StringFormItem> {
    private static final String PROPERTY_NAME_MAXLENGTH = "MaxLength";

    public PasswordBoxElement(Block block) {
        super(block);
    }

    @Override
    protected TextBoxControl.TextBoxInputMode getInputType() {
        return TextBoxControl.TextBoxInputMode.PASSWORD;
    }

    @Override
    protected Class<? extends FormItem> getFormItemClass() {
        return StringFormItem.class;
    }

    @Override
    public void show() {
        checkControlExists();
        // The limit is applied before the base class shows the control, so it is already in force
        // when the control appears.
        getControl().setMaxLength(getItem().getMaxLength());
        super.show();
    }


    @Override
    protected void onElementPropertyChanged(String propertyName) {
        final TextBoxControl control = getControl();

        if (control != null) {
            if (propertyName.equals(PROPERTY_NAME_MAXLENGTH)) {
                // The change may arrive off the main thread, so the control update is posted to
                // the main looper. The captured final control is the one updated, even if the
                // element's control is cleared before the runnable runs.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        control.setMaxLength(getItem().getMaxLength());
                    }
                });
            }
        }
        // Base handling runs for every property, including MaxLength.
        super.onElementPropertyChanged(propertyName);
    }

    @Override
    protected String getItemValue() {
        return getItem().getValue();
    }

    @Override
    protected void setItemValue(String value) {
        getItem().setValue(value);
    }
}
