/*
 * Six font size steps, declared from Small up to XXXL.
 */
package com.renvaro.forms.utils;

public enum FontSize
{
	Small,
	Normal,
	Large,
	ExtraLarge,
	XXL,
	XXXL
}
