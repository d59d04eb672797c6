/*
 * Base for form items that carry a value. It adds value-changed listener registration, a
 * value-comparison helper and formula-aware validation on top of FormItem. Subclasses supply the
 * value as an object together with its type, and call onFormItemValueChanged after changing it.
 * The event carries the item and its current value object. A formula on the Value property makes
 * validate return null without running the base validation.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.DataEventObject;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.listeners.FormItemValueChangedSupport;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.IValuedFormItem;
import com.renvaro.forms.structure.ValidationError;

public abstract class ValuedFormItem extends FormItem implements IValuedFormItem {
	
	private FormItemValueChangedSupport _formItemValueChangedSupport = new FormItemValueChangedSupport();
	
	protected ValuedFormItem(String name, IFormItemContainer container) {
		super(name, container);
	}
	
	@Override
	public void registerFormItemValueChangedListener(FormItemValueChangedListener listener) {
		_formItemValueChangedSupport.registerListener(listener);
	}
	@Override
	public void unregisterFormItemValueChangedListener(FormItemValueChangedListener listener) {
		_formItemValueChangedSupport.unregisterListener(listener);
	}
	
	protected void onFormItemValueChanged() {		
		// The event is built only when a listener is registered, so getValueObject is not called
		// otherwise.
		if (_formItemValueChangedSupport.hasListeners()) {
			// The value is read when the event fires, so listeners see the state at that moment.
			_formItemValueChangedSupport.fireEvent(new DataEventObject<>(this, this.getValueObject()));
		}
	}
	
	@Override
	public boolean formItemValueChangedListenerExists(FormItemValueChangedListener formItemValueChangedListener) {
		return _formItemValueChangedSupport.isListenerRegistered(formItemValueChangedListener);				
	}
	
    public static final String ValuePropertyName = "Value";	
	
    @Override
	public boolean isValueFormulaDefined() {
		return isFormulaDefined(ValuePropertyName);
	}
	
    @Override
	public ValidationError validate() {
        // With a value formula defined, null is returned and base validation is skipped entirely.
        return isValueFormulaDefined() ? null : super.validate();
	}
	
	@Override
	public boolean isValueEqualTo(IValuedFormItem valuedFormItem) {		
		Object value = getValueObject();
		
		// Two nulls count as equal; otherwise this item's value decides through equals. Example:
		// "" against "" is true, but a LocalTime against a String is false.
		boolean isEqual = value  == null 
				? valuedFormItem.getValueObject() == null 
				: value.equals(valuedFormItem.getValueObject());
		
		return isEqual;
	}
	
	@Override
	public abstract Object getValueObject();
	
	@Override
	public abstract Class<?> getValueType();
	@Override	
	public abstract void setValueObject(Object value);

}
