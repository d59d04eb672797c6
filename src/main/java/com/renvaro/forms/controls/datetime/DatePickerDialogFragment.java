/*
 * A DialogFragment that builds a BoundDatePickerDialog opening on the provider's initial date, or
 * on today, clamped into the provider's date range. It passes the same provider to the dialog so
 * scrolling is bounded too, and it adds a Clear button that reports day, month and year as -1 to
 * the listener. With the no-argument constructor, both the provider and the listener are null, so
 * the dialog opens on today with no bounds and Clear does nothing.
 */
package com.renvaro.forms.controls.datetime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvaro.formcontrols.R;

import org.joda.time.DateTime;

public class DatePickerDialogFragment extends DialogFragment
{
    private IBoundDateProvider dateBounds;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public DatePickerDialogFragment()
    {
    }

    public DatePickerDialogFragment(IBoundDateProvider dateProvider, DatePickerDialog.OnDateSetListener dateSetListener)
    {
        this.dateBounds = dateProvider;
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A missing provider (a fragment restored by the framework) and a null initial date fall
        // back to today.
        DayMonthYearTime initialDate = dateBounds == null ? null : dateBounds.getInitialDate();
        if (initialDate == null)
        {
            initialDate = new DayMonthYearTime(DateTime.now());
        }

        // A date after the max date opens on the max date and one before the min date opens on the
        // min date, because the dialog checks bounds only on changes, not its starting date.
        DayMonthYearTime sanitisedTime = sanitiseInitialDate(initialDate);

        BoundDatePickerDialog result = new BoundDatePickerDialog(getActivity(),
                dateSetListener, sanitisedTime);

        result.setDateBounds(dateBounds);
        result.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.button_clear),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (dateSetListener != null)
                        {
                            // -1 in every field is the clear sentinel for the listener to handle.
                            dateSetListener.onDateSet(null, -1, -1, -1);
                        }
                    }
                });

        return  result;
    }

    private DayMonthYearTime sanitiseInitialDate(DayMonthYearTime date)
    {
        DateTimeUtils.BoundsCheckResult result = DateTimeUtils.checkDateConstraints(date, dateBounds);
        if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_HIGH)
        {
            return dateBounds.getMaxDate();
        } else if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_LOW)
        {
            return dateBounds.getMinDate();
        } else
        {
            return date;
        }
    }

}
