/*
 * Starting date plus optional inclusive min and max dates for a date picker.
 */
package com.renvaro.forms.controls.datetime;

public interface IBoundDateProvider
{
    DayMonthYearTime getInitialDate();
    DayMonthYearTime getMaxDate();
    DayMonthYearTime getMinDate();
}
