/*
 * A named property whose raw string is parsed into an int once, in the constructor. getValue
 * returns the parsed number when a raw value is present and throws NumberFormatException if it did
 * not parse. With no raw value it uses setDefault's value, or throws IllegalStateException if none
 * was set. For example, "12" gives 12, "abc" throws, and an empty value with default 5 gives 5.
 */
package com.renvaro.common;

public class IntegerNamedProperty extends NamedProperty
{
  private int _value;
  private Integer _defaultValue;

  public int getValue()
  {
    if (hasValue())
    {
      if (isValid() == false)
      {
        throw new NumberFormatException(String.format("%s is not a valid value for an integer user property '%s'", getRawValue(), getName()));        
      }
      return _value;
    }
    else if (_defaultValue != null)
    {
      return _defaultValue;
    }
    throw new IllegalStateException(String.format("Integer user property '%s' has no value", getName()));
  }

  public void setDefault(int defaultValue)
  {
    _defaultValue = defaultValue;
  }

  public IntegerNamedProperty(String name, String value)
  {
    super(name, value);
    if (hasValue())
    {
      parse(value);
    }
    else
    {
      _isValid = false;
    }
  }
  
  private void parse(String value)
  {
    try
    {
      _value = Integer.parseInt(value);
      _isValid = true;
    }
    catch (NumberFormatException e)
    {
      _isValid = false;        
    }
  }
}
