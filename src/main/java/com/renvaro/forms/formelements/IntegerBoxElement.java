/*
 * Binds an integer text box to an IntegerFormItem. It asks for INTEGER input mode and converts
 * between the item's Integer value and the text shown in the box.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "IntegerBox")
public class IntegerBoxElement extends TextBoxCommonImpl<IntegerFormItem> {

    public IntegerBoxElement(Block block) {
        super(block);
    }

    @Override
    protected TextBoxControl.TextBoxInputMode getInputType() {
        return TextBoxControl.TextBoxInputMode.INTEGER;
    }

    @Override
    protected Class<? extends FormItem> getFormItemClass() {
        return IntegerFormItem.class;
    }

    @Override
    protected String getItemValue() {
        IntegerFormItem item = getItem();
        Integer value = item.getValue();
        return value == null ? null : value.toString();
    }

    @Override
    protected void setItemValue(String value) {
        // Null or empty text clears the item to null. Any other text goes through
        // Integer.parseInt, so "42" becomes 42, while "4x" throws NumberFormatException before the
        // item is touched.
        Integer setValue = StringUtility.isNullOrEmpty(value) ? null : Integer.parseInt(value) ;
        getItem().setValue(setValue);
    }
}
