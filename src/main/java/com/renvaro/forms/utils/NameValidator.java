/*
 * Rejects a name, via IllegalArgumentException, when its length or characters break the rules.
 */
package com.renvaro.forms.utils;

import java.util.regex.Pattern;

public class NameValidator 
{
	public static void validateName(String name, int minimumNameLength, int maximumNameLength)
	{
    	// Both bounds are inclusive; a null name fails here on length().
    	if(name.length() > maximumNameLength || name.length() < minimumNameLength)
    	{
    		throw new IllegalArgumentException(String.format("The name must be between %1$s and %2$s characters long", minimumNameLength, maximumNameLength));
    	}
    	
		
		// The pattern needs at least two characters, so a one-character name is rejected even when
		// the minimum is 1.
		if(!Pattern.matches("^\\w[\\w ]*\\w$", name))
		{
			throw new IllegalArgumentException("Names can only contain alphanumeric characters, underscores and spaces and cannot begin or end with a space");
		}
	}
}
