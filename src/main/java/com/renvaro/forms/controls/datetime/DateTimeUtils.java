/*
 * Static helpers for comparing form dates and times and checking them against optional bounds.
 * Values are turned into java.util.Calendar objects with seconds and milliseconds zeroed: dates at
 * midnight, times on one fixed day. That way before, after and equals compare only the fields that
 * matter. checkDateConstraints and checkTimeConstraints return a BoundsCheckResult, which the
 * picker dialogs and fragments use to clamp a value to the bound it crossed. Time bounds are
 * enforced only on the boundary dates of a linked date range.
 */
package com.renvaro.forms.controls.datetime;

import java.util.Calendar;

public class DateTimeUtils
{
    private DateTimeUtils()
    {
    }

    /**
     * Which side of a range a value falls on; bounds are inclusive, so a value equal to a bound is
     * VALUE_OK.
     */
    public enum BoundsCheckResult
    {
        VALUE_TOO_LOW,
        VALUE_TOO_HIGH,
        VALUE_OK;
    }

    /**
     * Takes a one-based month and stores it zero-based, so month 3 becomes Calendar.MARCH (2);
     * zeroing the time of day makes two calendars built here compare equal for the same date.
     */
    public static Calendar getCalendarForDate(int year, int month, int day)
    {
        Calendar result = Calendar.getInstance();
        result.set(Calendar.YEAR, year);
        result.set(Calendar.MONTH, month - 1);
        result.set(Calendar.DAY_OF_MONTH, day);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * Every calendar built here lands on the same fixed day, so comparing two of them compares
     * only hour and minute.
     */
    public static Calendar getCalendarForTime(int hour, int minute)
    {
        Calendar result = Calendar.getInstance();
        result.set(Calendar.YEAR, 2000);
        result.set(Calendar.MONTH, Calendar.JANUARY);
        result.set(Calendar.DAY_OF_MONTH, 1);
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    public static boolean isDateOnOrBeforeAnother(DayMonthYearTime first, DayMonthYearTime second)
    {
        Calendar firstCalendar = DateTimeUtils.getCalendarForDate(first.getYear(), first.getMonthOfYear(), first.getDayOfMonth());
        Calendar secondCalendar = DateTimeUtils.getCalendarForDate(second.getYear(), second.getMonthOfYear(), second.getDayOfMonth());
        // Both calendars come from getCalendarForDate, so equals holds for the same date and this
        // is an inclusive test.
        return (firstCalendar.equals(secondCalendar) || firstCalendar.before(secondCalendar));
    }

    public static boolean isDateOnOrAfterAnother(DayMonthYearTime first, DayMonthYearTime second)
    {
        Calendar firstCalendar = DateTimeUtils.getCalendarForDate(first.getYear(), first.getMonthOfYear(), first.getDayOfMonth());
        Calendar secondCalendar = DateTimeUtils.getCalendarForDate(second.getYear(), second.getMonthOfYear(), second.getDayOfMonth());
        return (firstCalendar.equals(secondCalendar) || firstCalendar.after(secondCalendar));
    }

    public static boolean isDateBeforeAnother(DayMonthYearTime first, DayMonthYearTime second)
    {
        Calendar firstCalendar = DateTimeUtils.getCalendarForDate(first.getYear(), first.getMonthOfYear(), first.getDayOfMonth());
        Calendar secondCalendar = DateTimeUtils.getCalendarForDate(second.getYear(), second.getMonthOfYear(), second.getDayOfMonth());
        // Strict: the same date gives false.
        return (firstCalendar.before(secondCalendar));
    }

    public static boolean isDateAfterAnother(DayMonthYearTime first, DayMonthYearTime second)
    {
        Calendar firstCalendar = DateTimeUtils.getCalendarForDate(first.getYear(), first.getMonthOfYear(), first.getDayOfMonth());
        Calendar secondCalendar = DateTimeUtils.getCalendarForDate(second.getYear(), second.getMonthOfYear(), second.getDayOfMonth());
        return (firstCalendar.after(secondCalendar));
    }

    public static Calendar combineDateAndTimeCalendars(DayMonthYearTime date, HourAndMinuteTime timeOfDay)
    {
        // DayMonthYearTime months are one-based, hence the minus 1 below; seconds and milliseconds
        // are zeroed so the result is exact to the minute.
        Calendar firstCalendar = Calendar.getInstance();

        firstCalendar.set(Calendar.YEAR, date.getYear());
        firstCalendar.set(Calendar.MONTH, date.getMonthOfYear() - 1);
        firstCalendar.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());

        firstCalendar.set(Calendar.HOUR_OF_DAY, timeOfDay.getHourOfDay());
        firstCalendar.set(Calendar.MINUTE, timeOfDay.getMinuteOfHour());
        firstCalendar.set(Calendar.SECOND, 0);
        firstCalendar.set(Calendar.MILLISECOND, 0);

        return firstCalendar;
    }

    // Pick the later time
    public static HourAndMinuteTime getLaterOfTwoTimeComponents(HourAndMinuteTime time1, HourAndMinuteTime time2)
    {
        Calendar firstCalendar = DateTimeUtils.getCalendarForTime(time1.getHourOfDay(), time1.getMinuteOfHour());
        Calendar secondCalendar = DateTimeUtils.getCalendarForTime(time2.getHourOfDay(), time2.getMinuteOfHour());
        // Equal times take the else branch and return time1.
        if (firstCalendar.before(secondCalendar))
        {
            return time2;
        } else
        {
            return time1;
        }
    }

    // Pick the earlier time
    public static HourAndMinuteTime getEarlierOfTwoTimeComponents(HourAndMinuteTime time1, HourAndMinuteTime time2)
    {
        Calendar firstCalendar = DateTimeUtils.getCalendarForTime(time1.getHourOfDay(), time1.getMinuteOfHour());
        Calendar secondCalendar = DateTimeUtils.getCalendarForTime(time2.getHourOfDay(), time2.getMinuteOfHour());
        // Equal times also return time1.
        if (firstCalendar.after(secondCalendar))
        {
            return time2;
        } else
        {
            return time1;
        }
    }

    public static BoundsCheckResult checkTimeConstraints(HourAndMinuteTime testValue, IBoundTimeProvider timeBounds, IBoundDateProvider dateBounds)
    {
        BoundsCheckResult result = BoundsCheckResult.VALUE_OK;
        // With no time bounds, nothing can be out of range.
        if(timeBounds == null)
        {
            return BoundsCheckResult.VALUE_OK;
        }

        // First, check the time constraints are enabled - this depends on the current date.
        if (dateBounds != null)
        {
            // Time bounds apply only when the provider's initial date is on or after the max date
            // or on or before the min date; a null date or bound skips that test. With min date
            // the 1st and max date the 5th, an initial date of the 3rd accepts any time, while the
            // 5th enforces the time bounds.
            boolean datesCheckedOk = true;
            DayMonthYearTime testDate = dateBounds.getInitialDate();
            DayMonthYearTime maxBoundDate = dateBounds.getMaxDate();
            DayMonthYearTime minBoundDate = dateBounds.getMinDate();

            if (maxBoundDate != null && testDate != null)
            {
                if (isDateOnOrAfterAnother(testDate, maxBoundDate))
                {
                    datesCheckedOk = false;
                }
            }

            if (minBoundDate != null && testDate != null)
            {
                if (isDateOnOrBeforeAnother(testDate, minBoundDate))
                {
                    datesCheckedOk = false;
                }
            }

            if (datesCheckedOk)
            {
                return BoundsCheckResult.VALUE_OK;
            } // else - the time bounds apply
        }

        // Reached when no date provider is linked or a boundary date is selected. Max is checked
        // first and returns at once: against max 17:30, the value 17:45 has equal hours and 45 >
        // 30, so it is VALUE_TOO_HIGH, while 17:30 itself passes.
        HourAndMinuteTime maxBoundTime = timeBounds.getMaxTime();
        if (maxBoundTime != null)
        {
            HourAndMinuteTime timeValue = maxBoundTime;
            int maxBoundHour = timeValue.getHourOfDay();
            int maxBoundMinute = timeValue.getMinuteOfHour();

            if (testValue.getHourOfDay() > maxBoundHour)
            {
                return BoundsCheckResult.VALUE_TOO_HIGH;
            } else if (testValue.getHourOfDay() == maxBoundHour && testValue.getMinuteOfHour() > maxBoundMinute)
            {
                return BoundsCheckResult.VALUE_TOO_HIGH;
            }
        }

        HourAndMinuteTime minBoundTime = timeBounds.getMinTime();
        if (minBoundTime != null)
        {
            HourAndMinuteTime timeValue = minBoundTime;
            int minBoundHour = timeValue.getHourOfDay();
            int minBoundMinute = timeValue.getMinuteOfHour();

            // A value that passed the max check is reported too low if it is before the min, so
            // 07:59 against min 08:00 gives VALUE_TOO_LOW.
            if (testValue.getHourOfDay() < minBoundHour)
            {
                result = BoundsCheckResult.VALUE_TOO_LOW;
            } else if (testValue.getHourOfDay() == minBoundHour && testValue.getMinuteOfHour() < minBoundMinute)
            {
                result = BoundsCheckResult.VALUE_TOO_LOW;
            }
        }
        return result;
    }

    public static BoundsCheckResult checkDateConstraints(DayMonthYearTime testValue, IBoundDateProvider dateBounds)
    {
        BoundsCheckResult result = BoundsCheckResult.VALUE_OK;

        // No provider means no bounds.
        if(dateBounds == null)
        {
            return BoundsCheckResult.VALUE_OK;
        }

        DayMonthYearTime minBoundDate = dateBounds.getMinDate();
        DayMonthYearTime maxBoundDate = dateBounds.getMaxDate();

        // Min is checked before max, so if the min lies after the max, a date below the min
        // reports VALUE_TOO_LOW; null bounds are skipped and equality with a bound passes.
        if (minBoundDate != null)
        {
            if (isDateBeforeAnother(testValue, minBoundDate))
            {
                return BoundsCheckResult.VALUE_TOO_LOW;
            }
        }

        if (maxBoundDate != null)
        {
            if (isDateAfterAnother(testValue, maxBoundDate))
            {
                return BoundsCheckResult.VALUE_TOO_HIGH;
            }
        }

        return result;
    }
}
