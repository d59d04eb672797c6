/*
 * Contract for form items holding one value as an Object along with its type, a value comparison
 * against another item, a formula flag and value-changed listener registration.
 */
package com.renvaro.forms.structure;

import com.renvaro.forms.listeners.FormItemValueChangedListener;

public interface IValuedFormItem {
    boolean formItemValueChangedListenerExists(FormItemValueChangedListener listener);
    Object getValueObject();
    Class getValueType();
    boolean isValueEqualTo(IValuedFormItem formItem);
    boolean isValueFormulaDefined();
    void registerFormItemValueChangedListener(FormItemValueChangedListener listener);
    void setValueObject(Object value);
    void unregisterFormItemValueChangedListener(FormItemValueChangedListener listener);
}
