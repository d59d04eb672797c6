package com.renvaro.forms.structure;

/** * Annotation to mark properties in form items.
* */
public @interface FormItemProperty
{ 
	/**
	 * With no retention annotation, this is kept in class files only and cannot be read by
	 * reflection at run time.
	 */
	public String value();
}
