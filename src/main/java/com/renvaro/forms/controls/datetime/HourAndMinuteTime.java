/*
 * An hour and minute of day that are never changed after construction and are not validated. Built
 * from Joda values, it keeps only hour and minute, so 09:05:59 becomes 9 and 5. getLocalTime
 * returns it as a Joda LocalTime, and getDateTime places it on a fixed day in the default time
 * zone.
 */
package com.renvaro.forms.controls.datetime;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class HourAndMinuteTime
{
    private int hour;
    private int minute;

    public HourAndMinuteTime(LocalTime dateTime)
    {
        hour = dateTime.getHourOfDay();
        minute = dateTime.getMinuteOfHour();
    }

    public HourAndMinuteTime(DateTime dateTime)
    {
        hour = dateTime.getHourOfDay();
        minute = dateTime.getMinuteOfHour();
    }

    public HourAndMinuteTime(int hour, int minute)
    {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHourOfDay()
    {
        return hour;
    }

    public int getMinuteOfHour()
    {
        return minute;
    }

    public LocalTime getLocalTime()
    {
        return new LocalTime(hour, minute);
    }

    public DateTime getDateTime()
    {
        return new DateTime(2000, 1, 1, hour, minute);
    }
}
