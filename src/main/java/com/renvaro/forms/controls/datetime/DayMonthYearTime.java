/*
 * A day, one-based month and year that are never changed after construction and are not validated;
 * the int constructor takes day first, then month, then year. getDateTime turns it into a Joda
 * DateTime at midnight in the default time zone.
 */
package com.renvaro.forms.controls.datetime;

import org.joda.time.DateTime;

public class DayMonthYearTime
{
    private int day;
    private int month;
    private int year;

    public DayMonthYearTime(DateTime dateTime)
    {
        day = dateTime.getDayOfMonth();
        month = dateTime.getMonthOfYear();
        year = dateTime.getYear();
    }

    public DayMonthYearTime(int day, int month, int year)
    {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getYear()
    {
        return year;
    }

    public int getMonthOfYear()
    {
        return month;
    }

    public int getDayOfMonth()
    {
        return day;
    }

    public DateTime getDateTime()
    {
        return new DateTime(year, month, day, 0, 0);
    }
}
