/*
 * A DialogFragment that builds a 24-hour BoundTimePickerDialog opening on the provider's initial
 * time, or on the current time, clamped to the provider's bounds. It hands both the time and date
 * providers to the dialog so scrolling is limited the same way. It also adds a Clear button that
 * reports hour and minute as -1 to the listener. The no-argument constructor leaves all three
 * fields null, so the dialog opens on the current time with no bounds and Clear does nothing.
 */
package com.renvaro.forms.controls.datetime;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvaro.formcontrols.R;

import org.joda.time.DateTime;

public class TimePickerDialogFragment extends DialogFragment
{
    private IBoundTimeProvider timeBounds;
    private IBoundDateProvider dateBounds;

    private TimePickerDialog.OnTimeSetListener timeSetListener;

    public TimePickerDialogFragment()
    {
    }

    public TimePickerDialogFragment(IBoundTimeProvider timeProvider, IBoundDateProvider dateProvider, TimePickerDialog.OnTimeSetListener timeSetListener)
    {
        this.timeBounds = timeProvider;
        this.dateBounds = dateProvider;
        this.timeSetListener = timeSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        HourAndMinuteTime initialTime = timeBounds == null ? null : timeBounds.getInitialTime();

        if (initialTime == null)
        {
            initialTime = new HourAndMinuteTime(DateTime.now());
        }

        // Clamped here because the dialog checks bounds only on changes, not its starting time:
        // with min 08:00 and a current time of 07:15, it opens on 08:00, unless the linked date
        // provider makes the time bounds inactive.
        HourAndMinuteTime sanitisedTime = sanitiseInitialTime(initialTime);

        BoundTimePickerDialog result = new BoundTimePickerDialog(getActivity(),
                timeSetListener,
                sanitisedTime,
                true);
        result.setTimeBounds(timeBounds);
        result.setDateBounds(dateBounds);
        result.setButton(TimePickerDialog.BUTTON_NEUTRAL, getString(R.string.button_clear),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (timeSetListener != null)
                        {
                            // TimeControl.onTimeSet treats hour -1 as clearing the value.
                            timeSetListener.onTimeSet(null, -1, -1);
                        }
                    }
                });

        return  result;
    }

    private HourAndMinuteTime sanitiseInitialTime(HourAndMinuteTime time)
    {
        DateTimeUtils.BoundsCheckResult result = DateTimeUtils.checkTimeConstraints(time, timeBounds, dateBounds);
        if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_HIGH)
        {
            return timeBounds.getMaxTime();
        } else if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_LOW)
        {
            return timeBounds.getMinTime();
        } else
        {
            return time;
        }
    }

}
