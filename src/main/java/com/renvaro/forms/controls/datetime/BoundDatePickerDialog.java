/*
 * A DatePickerDialog that keeps the selected date inside an IBoundDateProvider's min and max
 * dates. It remembers the last accepted date in fields with a zero-based month. When the user
 * scrolls outside the bounds, checkBoundConstraints moves those fields to the bound that was
 * crossed, and onDateChanged pushes them back into the picker with updateDate. With no provider
 * set, every date is accepted.
 */
package com.renvaro.forms.controls.datetime;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class BoundDatePickerDialog extends DatePickerDialog
{
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    private IBoundDateProvider dateBounds = null;

    public BoundDatePickerDialog(Context context, OnDateSetListener dateListener, DayMonthYearTime initialDate)
    {
        // DayMonthYearTime months run 1 to 12 while DatePicker months run 0 to 11, so 1 is
        // subtracted.
        super(context, dateListener, initialDate.getYear(),
                initialDate.getMonthOfYear()-1, initialDate.getDayOfMonth());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day)
    {
        super.onDateChanged(view, year, month, day);
        // Skips callbacks for the date already accepted, so if updateDate reports its change back,
        // that change is not checked again.
        if (year != currentYear || month != currentMonth || day != currentDay)
        {
            if (checkBoundConstraints(year, month, day))
            {
                currentYear = year;
                currentMonth = month;
                currentDay = day;
            } else
            {
                updateDate(currentYear, currentMonth, currentDay);
            }
        }
    }

    private boolean checkBoundConstraints(int year, int month, int day)
    {
        // Converts back to a one-based month, so picker month 0 becomes month 1.
        DayMonthYearTime testTime = new DayMonthYearTime(day, month + 1, year);
        DateTimeUtils.BoundsCheckResult result = DateTimeUtils.checkDateConstraints(testTime, dateBounds);

        if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_HIGH)
        {
            DayMonthYearTime maxDate = dateBounds.getMaxDate();
            // Side effect: the remembered date becomes the crossed bound, which onDateChanged then
            // applies to the picker.
            currentYear = maxDate.getYear();
            currentMonth = maxDate.getMonthOfYear() - 1;
            currentDay = maxDate.getDayOfMonth();
            return false;
        } else if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_LOW)
        {
            DayMonthYearTime minDate = dateBounds.getMinDate();
            currentYear = minDate.getYear();
            currentMonth = minDate.getMonthOfYear() - 1;
            currentDay = minDate.getDayOfMonth();
            return false;
        } else
        {
            return true;
        }
    }

    public void setDateBounds(IBoundDateProvider dateBounds)
    {
        this.dateBounds = dateBounds;
    }
}
