/*
 * Connects a list box to an OptionListFormItem: the overrides hand ListBoxCommonImpl the option
 * rows, tell it which property change means the rows changed, and read and write the item's
 * selected value. setItem must run before the other overrides, since they all use the item it
 * stores.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.SingleOptionListControl;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

/**
 * List box bound to an OptionListFormItem: one row per option.
 */
@FormElementType(name = "Listbox")
public class OptionsListBoxElement extends ListBoxCommonImpl {
    private OptionListFormItem formItem;

    public OptionsListBoxElement(Block block) {
        super(block);
    }

    @Override
    public FormItem getItem() {
        return formItem;
    }

    @Override
    public void setItem(FormItem item) {
        // A null item also fails this test, so it is rejected with the same exception.
        if (!(item instanceof OptionListFormItem))
            throw new IllegalArgumentException("OptionsListBoxElement expects an OptionListFormItem");

        formItem = (OptionListFormItem) item;
    }

    @Override
    protected void setControlItems(SingleOptionListControl control) {
        control.setItems(formItem.getItems());
    }

    @Override
    protected boolean isItemListProperty(String propertyName) {
        // Calling equals on the constant makes a null property name give false.
        return OptionListFormItem.ItemsPropertyName.equals(propertyName);
    }

    @Override
    protected String getFormItemValue() {
        return formItem.getValue();
    }

    /**
     * The item takes no null, so no choice is stored as "".
     */
    @Override
    protected void setFormItemValue(String value) {
        formItem.setValue(value == null ? "" : value);
    }
}
