package com.renvaro.forms.listeners;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.forms.structure.FormItem;

/**
 * Represents a class that has support for listening to changes in value of form elements.
 */
public class FormItemValueChangedSupport extends EventListenerSupportBase<FormItemValueChangedListener, DataEventObject<Object>> {

    @Override
    protected void fireEvent(FormItemValueChangedListener listener, DataEventObject<Object> evt) {
        // The event source must be the FormItem that changed, or the cast throws
        // ClassCastException. The event data is passed on as the new value.
        listener.onFormItemValueChanged((FormItem) evt.getSource(), evt.getData());
    }
}
