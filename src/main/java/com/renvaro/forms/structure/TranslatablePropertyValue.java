/*
 * Pairs a property name with its value so that callers can hand both to a TranslatableProperty as
 * one argument.
 */
package com.renvaro.forms.structure;

public class TranslatablePropertyValue {
	public String getPropertyName() {
		return _propertyName;
	}
	
	public String getPropertyValue() {
		return _propertyValue;
	}
	
	private String _propertyName;
	
	private String _propertyValue;
	
	public TranslatablePropertyValue(String propertyName, String propertyValue)
	{
		_propertyName = propertyName;
		_propertyValue = propertyValue;
	}
}
