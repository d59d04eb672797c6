/*
 * Holds a named property whose text must read true or false, in any case. The constructor decides
 * validity once. getValue then throws IllegalStateException when there is no value and
 * IllegalArgumentException when the text was not a boolean.
 */
package com.renvaro.common;

public class BooleanNamedProperty extends NamedProperty
{
  private boolean _value;

  public boolean getValue()
  {
    if (hasValue())
    {
      // Checked only after hasValue, so a property with no value reports the missing value rather
      // than an invalid one.
      if (isValid() == false)
      {
        throw new IllegalArgumentException(String.format("%s is not a valid value for a boolean user property '%s'", getRawValue(), getName()));
      }
      return _value;
    }
    throw new IllegalStateException(String.format("Boolean user property '%s' has no value", getName()));
  }

  /**
   * The value is parsed only here, like IntegerNamedProperty: "true" or "false", in any case.
   */
  public BooleanNamedProperty(String name, String value)
  {
    super(name, value);
    // The explicit test matters because Boolean.parseBoolean turns any other text, such as "yes",
    // into false instead of failing.
    if (hasValue() && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
    {
      _value = Boolean.parseBoolean(value);
      _isValid = true;
    }
    else
    {
      _isValid = false;
    }
  }
}
