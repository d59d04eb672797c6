package com.renvaro.common;

import java.util.regex.Pattern;

/**
 * Matches whole file names against a wildcard: '*' stands for any run of characters, '?' for
 * exactly one, everything else is literal. Case-insensitive, like RegularExpressionFileFilter.
 */
public class WildcardFileFilter extends RegularExpressionFileFilter
{
  public WildcardFileFilter(String wildcard)
  {
    super(toExpression(wildcard));
  }

  private static String toExpression(String wildcard)
  {
    StringBuilder expression = new StringBuilder("^");
    StringBuilder literal = new StringBuilder();
    for (char c : wildcard.toCharArray())
    {
      if (c == '*' || c == '?')
      {
        if (literal.length() > 0)
        {
          expression.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        expression.append(c == '*' ? ".*" : ".");
      }
      else
      {
        literal.append(c);
      }
    }
    if (literal.length() > 0)
    {
      expression.append(Pattern.quote(literal.toString()));
    }
    return expression.append('$').toString();
  }
}
