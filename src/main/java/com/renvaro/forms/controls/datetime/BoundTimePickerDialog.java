/*
 * A TimePickerDialog that stops the selected time from leaving the min and max times of an
 * IBoundTimeProvider, while an IBoundDateProvider decides whether those bounds are in force. The
 * last accepted hour and minute are seeded from the initial time. On an out-of-range change,
 * checkBoundConstraints resets them to the bound that was exceeded, and onTimeChanged moves the
 * picker back with updateTime.
 */
package com.renvaro.forms.controls.datetime;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class BoundTimePickerDialog extends TimePickerDialog
{
    private int currentHour;
    private int currentMinute;

    private IBoundTimeProvider timeBounds = null;
    private IBoundDateProvider dateBounds = null;

    public BoundTimePickerDialog(Context context, OnTimeSetListener listener, HourAndMinuteTime initialTime, boolean is24HourView)
    {
        super(context, listener, initialTime.getHourOfDay(), initialTime.getMinuteOfHour(), is24HourView);
        // Seeding matches the picker's starting position, so the first change is compared against
        // it.
        currentHour = initialTime.getHourOfDay();
        currentMinute = initialTime.getMinuteOfHour();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute)
    {
        super.onTimeChanged(view, hour, minute);
        if (hour != currentHour || minute != currentMinute)
        {
            if (checkBoundConstraints(hour, minute))
            {
                currentHour = hour;
                currentMinute = minute;
            } else
            {
                updateTime(currentHour, currentMinute);
            }
        }
    }

    private boolean checkBoundConstraints(int hour, int minute)
    {
        HourAndMinuteTime testTime = new HourAndMinuteTime(hour, minute);
        DateTimeUtils.BoundsCheckResult result = DateTimeUtils.checkTimeConstraints(testTime, timeBounds, dateBounds);

        if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_HIGH)
        {
            // Reached only when a max time exists, because checkTimeConstraints reports too-high
            // only then; with max 17:30, a scroll to 18:10 snaps the picker to 17:30.
            currentHour = timeBounds.getMaxTime().getHourOfDay();
            currentMinute = timeBounds.getMaxTime().getMinuteOfHour();
            return false;
        } else if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_LOW)
        {
            // Likewise, with min 08:00, a scroll to 07:45 snaps back to 08:00.
            currentHour = timeBounds.getMinTime().getHourOfDay();
            currentMinute = timeBounds.getMinTime().getMinuteOfHour();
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

    public void setTimeBounds(IBoundTimeProvider timeBounds)
    {
        this.timeBounds = timeBounds;
    }
}
