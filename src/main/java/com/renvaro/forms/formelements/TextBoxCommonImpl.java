/*
 * Keeps a ValuedFormItem of type T and a TextBoxControl in step in both directions. Subclasses
 * supply the input mode, the required item class and the string conversion through getItemValue
 * and setItemValue. show copies the item's value into the control and registers this object as
 * item value listener, item property listener and control value listener; clearControl undoes
 * those registrations. Control edits reach the item through updateFormItemValue, whose flag stops
 * the item's resulting change notification from being echoed back to the control.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.ValuedFormItem;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;

public abstract class TextBoxCommonImpl<T extends ValuedFormItem> extends TextBoxFormElementBase
        implements IFormElementWithFormItem, IValuedFormElement, PropertyChangedListener,
        FormItemValueChangedListener, FormControlValueChangedListener
{

    /**
     * This flag is true only while this element writes into the item; onFormItemValueChanged
     * checks it to ignore those writes.
     */
    private boolean updatingFormItemValue;
    private T formItem;
    private TextBoxControl textBoxControl;
    private FontSize fontSize;

    // --- Constructor(s) ---
    // ----------------------
    public TextBoxCommonImpl(final Block block)
    {
        super(block.getContainer());
    }

    // --- Additional Methods ---
    // --------------------------
    protected abstract TextBoxControl.TextBoxInputMode getInputType();

    protected abstract Class<? extends FormItem> getFormItemClass();

    protected abstract String getItemValue();

    protected abstract void setItemValue(final String text);

    // --- Implemented Methods ---
    // ---------------------------
    @Override
    public T getItem()
    {
        return formItem;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setItem(final FormItem formItem)
    {
        // Check the formItem type
        if (!getFormItemClass().isAssignableFrom(formItem.getClass())) {
            throw new IllegalArgumentException(getClass().getName() + " expects a form item of type " + getFormItemClass().getName());
        }
        // The unchecked cast relies on getFormItemClass naming a type compatible with T.
        this.formItem = (T) formItem;
    }

    @Override
    public Class<?> getControlType()
    {
        return TextBoxControl.class;
    }

    @Override
    public TextBoxControl getControl()
    {
        return textBoxControl;
    }

    @Override
    public void setControl(final IFormControl control, final FontSize fontSize)
    {
        // A control of another type fails at the cast; the check below covers a null control.
        final TextBoxControl tbc = (TextBoxControl) control;
        if (tbc == null) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        textBoxControl = tbc;
        this.fontSize = fontSize;
        // prepareControl needs textBoxControl, so the assignment comes first.
        prepareControl();
    }

    @Override
    public void clearControl()
    {
        // These calls reverse the registrations made in show and need both formItem and
        // textBoxControl to be non-null.
        formItem.unregisterPropertyChangedListener(this);
        formItem.unregisterFormItemValueChangedListener(this);
        textBoxControl.removeValueChangedListener(this);
        textBoxControl = null;
    }

    @Override
    public void show()
    {
        checkControlExists();
        // The text is loaded before this object is added as the control's value listener, so that
        // load cannot reach onFormControlValueChanged.
        textBoxControl.setText(getItemValue());
        formItem.registerFormItemValueChangedListener(this);
        formItem.registerPropertyChangedListener(this);
        textBoxControl.addValueChangedListener(this);
        textBoxControl.show();
    }

    @Override
    public void hide()
    {
        checkControlExists();
        textBoxControl.hide();
    }

    // --- Overridden Methods ---
    // --------------------------
    @Override
    public void prepareControl()
    {
        super.prepareControl();

        // The base preparation sets the line counts first; the subclass's input mode is applied
        // after it.
        textBoxControl.setInputType(getInputType());
    }

    @Override
    public void saveValue()
    {
        // only write the control's text back when the element is visible and editable
        if (isVisible() && !isControlReadOnly()) {
            updateFormItemValue(textBoxControl.getText());
        }
    }

    @Override
    public void onFormControlValueChanged(final FormControl control)
    {
        // Each control change is written to the item at once, not only when saveValue runs.
        updateFormItemValue(textBoxControl.getText());
    }

    /**
     * The method is synchronized so two writers cannot interleave on the flag. The flag is true
     * only for the duration of setItemValue, so item notifications raised synchronously during
     * that call are ignored.
     */
    private synchronized void updateFormItemValue(final String newValue)
    {
        updatingFormItemValue = true;
        setItemValue(newValue);
        updatingFormItemValue = false;
    }

    @Override
    public void onFormItemValueChanged(final FormItem formItem, final Object oldValue)
    {
        // Item changes made by updateFormItemValue are skipped, and any other item change is
        // copied into the control.
        if ((!updatingFormItemValue) && (textBoxControl != null)) {
            // must run on the UI thread as we will manipulate the UI directly...
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    // The control is checked again on the main thread because clearControl may
                    // have run in between.
                    if (textBoxControl != null) {
                        textBoxControl.setText(getItemValue());
                    }
                }
            });
        }
    }

    @Override
    public boolean isItemValueFormulaDefined()
    {
        // Without an item there is no formula, so the result is false.
        return formItem != null ? formItem.isValueFormulaDefined() : false;
    }
}
