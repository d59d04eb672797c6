/*
 * Constant names are sent verbatim by ClientDetails, so renaming a constant changes the value
 * sent.
 */
package com.renvaro.services.clientmanagement;

public enum ClientOperatingSystem 
{
	Android,
	IOS,
	WindowsPhone,
	WindowsRT
}
