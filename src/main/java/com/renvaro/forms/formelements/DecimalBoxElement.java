/*
 * A text box element for decimal numbers. It asks its base class for decimal input mode and binds
 * to a decimal form item. It turns the item's Double into text for display and turns entered text
 * back into a Double when saving.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "DecimalBox")
public class DecimalBoxElement extends TextBoxCommonImpl<DecimalFormItem>
{
    public DecimalBoxElement(final Block block)
    {
        super(block);
    }

    @Override
    protected TextBoxControl.TextBoxInputMode getInputType()
    {
        return TextBoxControl.TextBoxInputMode.DECIMAL;
    }

    @Override
    protected Class<? extends FormItem> getFormItemClass()
    {
        return DecimalFormItem.class;
    }

    @Override
    protected String getItemValue()
    {
        final Double value = this.getItem().getValue();
        // A null item value is returned as null, not as the text "null".
        return value == null ? null : value.toString();
    }

    @Override
    protected void setItemValue(final String value)
    {
        try
        {
            // Null or empty text clears the value; text such as "12.5" is stored as 12.5.
            final Double d = StringUtility.isNullOrEmpty(value) ? null : Double.parseDouble(value);
            this.getItem().setValue(d);
        }
        catch (final NumberFormatException e)
        {
            // Text that cannot be parsed, such as "abc", also clears the item instead of keeping
            // its old value.
            this.getItem().setValue((Double)null);
        }
    }
}
