package com.renvaro.services;

import org.ksoap2.repackage.serialization.SoapPrimitive;

/**
 * Represents a WCF SOAP primitive ie \"simple data type\" such as an integer,
 * a decimal number, or a string
 * 
 */
@SuppressWarnings("serial")
public abstract class WcfSoapPrimitive<T> extends SoapPrimitive {
	private T _value;

	/**
	 * The default namespace used by WCF
	 */
	public static final String DefaultNamespace = "http://tempuri.org/";

	/**
	 * Initialises a new instance of the primitive
	 * 
	 * @param namespace Namespace of the primitive
	 * @param name Name of the primitive
	 * @param stringValue The value of the primitive as a string. 
	 */
	public WcfSoapPrimitive(String namespace, String name, String stringValue) {
		// fromString runs before any subclass field initialisers, so an override must not rely on
		// subclass instance fields.
		super(namespace, name, stringValue);
		// The SoapPrimitive keeps the string form; the typed value is parsed from it
		_value = fromString(stringValue);
	}

	/**
	 * Gets the value of the primitive
	 */
	public T getValue() {
		return _value;
	}

	/**
	 * Sets the value of the primitive
	 */
	public void setValue(T value) {
		// Only the typed value changes; the string given to the superclass constructor is not
		// updated here.
		_value = value;
	}

	protected abstract T fromString(String v);

	/**
	 * Gets the value as a string
	 */
	@Override
	public abstract String toString();

}
