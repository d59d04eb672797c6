package com.renvaro.forms.formelements;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.SingleOptionListControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.ValuedFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.utils.FontSize;

/**
 * Shared list box behaviour: one row per choice in a SingleOptionListControl, one of which can be
 * chosen, kept in step both ways with the form item. Subclasses decide the rows and where the value
 * is read from and written to.
 */
public abstract class ListBoxCommonImpl extends ListBoxFormElementBase
        implements PropertyChangedListener, FormControlValueChangedListener {
    private SingleOptionListControl listControl;
    /**
     * True only while this element writes to the form item, so the "Value" notification raised by
     * that write is not pushed back into the control.
     */
    private boolean updatingFormItemValue;

    protected ListBoxCommonImpl(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return SingleOptionListControl.class;
    }

    @Override
    public SingleOptionListControl getControl() {
        return listControl;
    }

    @Override
    public void setControl(IFormControl control, FontSize fontSize) {
        if (!(control instanceof SingleOptionListControl))
            throw new IllegalArgumentException("The control is not of the expected type");

        listControl = (SingleOptionListControl) control;
        // A list box shows one choice per row. setItem must have been called first.
        listControl.setColumnCount(1);
        setControlItems(listControl);
        prepareControl();
    }

    @Override
    public void clearControl() {
        getItem().unregisterPropertyChangedListener(this);
        listControl.removeValueChangedListener(this);
        listControl = null;
    }

    @Override
    public void show() {
        checkControlExists();
        // The value is set before the listeners are attached, so it is not written back.
        listControl.setValue(getFormItemValue());
        getItem().registerPropertyChangedListener(this);
        listControl.addValueChangedListener(this);
        listControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();
        listControl.hide();
    }

    @Override
    public void saveValue() {
        if (isVisible() && !isControlReadOnly()) {
            updateFormItemValue(listControl.getValue());
        }
    }

    @Override
    public void onFormControlValueChanged(FormControl formControl) {
        updateFormItemValue(listControl.getValue());
    }

    private synchronized void updateFormItemValue(String value) {
        updatingFormItemValue = true;
        try {
            setFormItemValue(value);
        } finally {
            updatingFormItemValue = false;
        }
    }

    @Override
    protected void onFormItemPropertyChanged(String propertyName) {
        if (listControl == null) {
            return;
        }

        if ("Value".equals(propertyName)) {
            if (!updatingFormItemValue)
                listControl.setValue(getFormItemValue());
        } else if (isItemListProperty(propertyName)) {
            setControlItems(listControl);
            listControl.setValue(getFormItemValue());
        }
    }

    /**
     * An item whose value comes from a formula makes the list box read-only.
     */
    @Override
    public boolean isItemValueFormulaDefined() {
        return getItem() != null && ((ValuedFormItem) getItem()).isValueFormulaDefined();
    }

    /**
     * Fills the control with the item's choices.
     */
    abstract protected void setControlItems(SingleOptionListControl control);

    /**
     * Whether a change of this item property changes the choices.
     */
    abstract protected boolean isItemListProperty(String propertyName);

    abstract protected String getFormItemValue();

    /**
     * @param value the chosen row's value, or null when no row is chosen.
     */
    abstract protected void setFormItemValue(String value);
}
