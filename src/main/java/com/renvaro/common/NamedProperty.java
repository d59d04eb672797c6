/*
 * Base for a named property that holds its raw string. hasValue is the negation of
 * StringUtility.isNullOrEmpty on that string, and subclasses set _isValid after parsing it.
 */
package com.renvaro.common;

public abstract class NamedProperty
{
  private String _rawValue;
  private String _name;
  protected boolean _isValid;

  protected NamedProperty(String name, String rawValue)
  {
    _name = name;
    _rawValue = rawValue;
  }

  public String getName()
  {
    return _name;
  }

  public String getRawValue()
  {
    return _rawValue;
  }

  public void setRawValue(String value)
  {
    _rawValue = value;
  }

  public boolean hasValue()
  {
    return (StringUtility.isNullOrEmpty(_rawValue) == false);
  }

  public boolean isValid()
  {
    return _isValid;
  }
}
