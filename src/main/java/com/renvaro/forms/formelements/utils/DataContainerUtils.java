package com.renvaro.forms.formelements.utils;

import com.renvaro.forms.formelements.FormElementDataObject;
import com.renvaro.forms.formelements.IFormElementWithFormItem;
import com.renvaro.forms.formelements.IValuedFormElement;
import com.renvaro.forms.structure.FormDataContainer;

/**
 * Utility methods pertaining to interaction between UI and data-centric
 * objects.
 *
 * @param <T>
 *            a UI element
 */
public class DataContainerUtils<T extends FormElementDataObject & IFormElementWithFormItem
        & IValuedFormElement> {
    /**
     * Sets the form data container back to the originally intended containing
     * form data container. In so doing, it forces a re-load of the form item
     * used to power this UI element.
     *
     * @param formDataContainer
     */
    public final void setFormDataContainer(T element, FormDataContainer formDataContainer) {
        // The element must already hold an item, since its name is the lookup key; the item is
        // then replaced by whatever the given container returns for that name.
        IFormElementWithFormItem withFormItem = (IFormElementWithFormItem) element;
        String formItemName = withFormItem.getItem().getName();
        withFormItem.setItem(formDataContainer.findFormItem(formItemName));
    }

    /**
     * Clears the form data container from this <see cref="FormElement"/>. In so
     * doing, it forces a re-load of the form item used to power this UI
     * element.
     *
     * @param element
     */
    public final void clearFormDataContainer(T element) {
        IFormElementWithFormItem withFormItem = (IFormElementWithFormItem) element;
        String formItemName = withFormItem.getItem().getName();
        // This is the same name lookup, but against the element's own container rather than a
        // passed one.
        withFormItem.setItem(element.getContainer().findFormItem(formItemName));
    }
}
