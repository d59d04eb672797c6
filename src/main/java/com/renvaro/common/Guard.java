package com.renvaro.common;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
  Helps guard against invalid method inputs.<br />
  
  Shorthand for throwing IllegalArgumentException exception.
*/
public final class Guard
{
  /**
   * Checks that the string passed is not null or empty.
   * @param item The item to check.
   * @param name The name of the item to use when writing the error message.
   */
  public static void argumentNotNullOrEmpty(String item, String name)
  {
    // The null check runs first so length() is never called on null. Null and empty give different
    // messages.
    Guard.argumentNotNull(item, name);
    if (item.length() == 0)
    {
      throw new IllegalArgumentException(String.format("The argument %s cannot be empty", name));
    }
  }
  
  /**
   * Checks that the item passed is not null.
   * @param item The item to check.
   * @param name The name of the item to use when writing the error message.
   */
  public static void argumentNotNull(Object item, String name)
  {
    if (item == null)
    {
     throw new IllegalArgumentException(String.format("The argument %s cannot be null", name));
    }
  }
  
  /**
   * Checks that the string passed is not too long based on its length.
   * @param value The value of the string.
   * @param maxLength The maximum length allowed.
   * @param name The name of the string to use when writing the error message.
   */
  public static void checkStringLength(String value, int maxLength, String name)
  {
    // A negative maxLength is rejected even when value is empty. Null or empty values always pass
    // the length check.
    if (maxLength < 0)
    {
      throw new IllegalArgumentException("maxLength cannot be less than zero");
    }
    else if (StringUtility.isNullOrEmpty(value)== false)
    {
      if (value.length() > maxLength)
      {
        throw new IllegalArgumentException(String.format("The string value in %s exceeds the maximum length of %d", name, maxLength));
      }
    }
  }
  

	/** 
	 * Ensures child element exists prior to referring to it
	 * @param xmlElement Root xml element
	 * @param elementName The element to get
	 */
	public static void elementExists(Element xmlElement, String elementName)
	{
		argumentNotNull(xmlElement, "element");
		argumentNotNull(elementName, "elementName");
		
    // Only element children are compared; text and comment nodes are skipped.
    NodeList nodes = xmlElement.getChildNodes();
    int length = nodes.getLength();
    
    boolean childExists = false;
    // Stops at the first child whose tag name equals elementName exactly.
    for (int i = 0; (childExists == false) && (i < length); i++)
    {
    	Element element = (nodes.item(i) instanceof Element) ? (Element) nodes.item(i) : null;
      if ((element != null) && element.getTagName().equals(elementName))
      {
      	childExists = true;
      }
    }
    
    if (childExists == false)
    {
    	throw new IllegalArgumentException(String.format("Element '%1$s' does not exists as a child of '%2$s'", elementName, xmlElement.getTagName()));
    }
	}
}
