/*
 * Six kinds of data a value can have: text, integer, decimal, date-time, time and boolean.
 */
package com.renvaro.forms.formula;

public enum ValueDataType {

    String,
    Integer,
    Decimal,

    DateTime,
    Time,
    Boolean
}
