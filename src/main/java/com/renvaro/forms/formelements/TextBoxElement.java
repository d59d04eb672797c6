/*
 * A plain-text box over a StringFormItem. The item's string value passes to and from the control
 * unchanged, and the input mode is TEXT. The item's maximum length is applied to the control on
 * show and again when a MaxLength property change arrives.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Textbox")
public class TextBoxElement extends TextBoxCommonImpl<StringFormItem>
{
    private static final String PROPERTY_NAME_MAXLENGTH = "MaxLength";

    // --- Constructor(s) ---
    // ----------------------
    public TextBoxElement(final Block block)
    {
        super(block);
    }

    // --- Implemented Methods ---
    // ---------------------------
    @Override
    protected TextBoxControl.TextBoxInputMode getInputType()
    {
        return TextBoxControl.TextBoxInputMode.TEXT;
    }

    @Override
    protected Class<? extends FormItem> getFormItemClass()
    {
        return StringFormItem.class;
    }

    @Override
    public void show()
    {
        // checkControlExists runs before getControl is used, and the maximum length is set before
        // super.show loads the text.
        checkControlExists();

        getControl().setMaxLength(getItem().getMaxLength());
        super.show();
    }

    @Override
    protected void onElementPropertyChanged(final String propertyName)
    {
        final TextBoxControl textBoxControl = getControl();
        // Only MaxLength is handled here, and the name is matched against a private constant.
        if ((textBoxControl != null) && (propertyName.equals(PROPERTY_NAME_MAXLENGTH))) {
            // must run on the UI thread as we will manipulate the UI directly...
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    // The limit comes from the form item, not from this element. The captured
                    // control is used even if clearControl has run since the runnable was posted.
                    textBoxControl.setMaxLength(getItem().getMaxLength());
                }
            });
        }
        super.onElementPropertyChanged(propertyName);
    }

    @Override
    protected String getItemValue()
    {
        return getItem().getValue();
    }

    @Override
    protected void setItemValue(final String text)
    {
        getItem().setValue(text);
    }
}
