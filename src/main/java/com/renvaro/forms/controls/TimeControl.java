/*
 * A form control that shows a time as HH:mm text in an EditText and edits it through a bounded
 * time-picker dialog. Touching the field opens a TimePickerDialogFragment, which reads this
 * control as its IBoundTimeProvider for the starting time and the min and max times, along with
 * any linked date provider, and reports the pick back to onTimeSet. onTimeSet updates the stored
 * value and the field text together and fires the change event, and setValue routes non-null
 * values through it. inflateView must run before setValue, onTimeSet or setError, because they use
 * timeField.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.datetime.HourAndMinuteTime;
import com.renvaro.forms.controls.datetime.IBoundDateProvider;
import com.renvaro.forms.controls.datetime.IBoundTimeProvider;
import com.renvaro.forms.controls.datetime.TimePickerDialogFragment;
import com.renvaro.forms.structure.ValidationError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalTime;

public class TimeControl extends LabelControl implements TimePickerDialog.OnTimeSetListener, IBoundTimeProvider 
{
    /**
     * Shared 24-hour pattern, so hour 9 and minute 5 are written as "09:05"; the fixed locale
     * keeps the text independent of the device locale.
     */
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    private EditText timeField;
    /**
     * Null means no time is chosen, and this is also what getInitialTime hands the dialog.
     */
    private HourAndMinuteTime currentTimeValue;

    private HourAndMinuteTime minTime;
    private HourAndMinuteTime maxTime;

    /**
     * Null until linkDateProvider is called; the dialog uses it to decide whether the min and max
     * times are enforced.
     */
    private IBoundDateProvider linkedDateProvider = null;

    @SuppressWarnings({"UnusedDeclaration"})
    public TimeControl(Fragment parentFragment)
    {
        super(parentFragment);
    }

    protected View inflateView(Activity parentActivity)
    {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parentActivity)
                                    .inflate(R.layout.element_time, null);

        setLabelView((TextView)layout.findViewById(R.id.element_label));
        timeField = (EditText) layout.findViewById(R.id.element_timefield);
        // This control is both the bounds provider and the result listener, so dialog picks land
        // in onTimeSet.
        timeField.setOnTouchListener(createTimeFieldTouchListener(getActivity(), this, this));

        return layout;
    }

    @Override
    protected View getSignificantView()
    {
        return timeField;
    }

    public void populateTimeValues()
    {

    }


    public void setDefaults()
    {

    }

    public void setMinTime(LocalTime timeValue)
    {
        minTime = new HourAndMinuteTime(timeValue);
    }

    @Override
    public HourAndMinuteTime getMinTime()
    {
        return minTime;
    }

    public void setMaxTime(LocalTime timeValue)
    {
        maxTime = new HourAndMinuteTime(timeValue);
    }

    @Override
    public HourAndMinuteTime getMaxTime()
    {
        return maxTime;
    }

    public void setTimeIncrement(int incrementInMinutes)
    {
    }

    /**
     * A non-null value goes through onTimeSet so the text, stored value and event stay in step;
     * null is cleared here because onTimeSet only clears on hour -1.
     */
    public void setValue(LocalTime timeValue)
    {
        if (timeValue != null)
        {
            onTimeSet(null, timeValue.getHourOfDay(), timeValue.getMinuteOfHour());
        } else
        {
            currentTimeValue = null;
            timeField.setText("");
            fireValueChangedEvent();
        }
    }

    public LocalTime getValue()
    {
        if (currentTimeValue == null)
        {
            return null;
        } else
        {
            return currentTimeValue.getLocalTime();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour)
    {
        // Hour -1 is the sentinel sent by the dialog's Clear button, and it empties the field and
        // the stored value instead of formatting.
        if (hourOfDay != -1)
        {
            applyTimeToField(timeField, hourOfDay, minuteOfHour);
            currentTimeValue = new HourAndMinuteTime(hourOfDay, minuteOfHour);
        } else
        {
            currentTimeValue = null;
            timeField.setText("");
        }
        fireValueChangedEvent();
    }

    /**
     * Sets the hour and minute on a Calendar at today's date with zero seconds and formats only
     * HH:mm, so 14 and 7 give "14:07".
     */
    public static void applyTimeToField(EditText field, int hourOfDay, int minuteOfHour)
    {
        Calendar selectedTime = Calendar.getInstance();

        selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedTime.set(Calendar.MINUTE, minuteOfHour);
        selectedTime.set(Calendar.SECOND, 0);
        selectedTime.set(Calendar.MILLISECOND, 0);

        field.setText(TIME_FORMATTER.format(selectedTime.getTime()));
    }

    public static View.OnTouchListener createTimeFieldTouchListener(final Activity activity, final IBoundTimeProvider provider, final TimePickerDialog.OnTimeSetListener timeSetListener)
    {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Opens the dialog only when the finger lifts, so a tap shows one dialog;
                // returning false leaves the event to the EditText's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    TimeControl.showTimeDialog(activity, provider, timeSetListener);
                }
                return false;
            }
        };
    }

    private static void showTimeDialog(Activity activity, IBoundTimeProvider provider, TimePickerDialog.OnTimeSetListener listener)
    {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The date provider comes from the time provider, so the dialog can tell whether the time
        // bounds apply; show commits the transaction under the tag "time_dialog".
        DialogFragment newFragment = new TimePickerDialogFragment(provider, provider.getLinkedDateProvider(), listener);
        newFragment.show(fragmentTransaction, "time_dialog");
    }

    public void linkDateProvider(IBoundDateProvider dateProvider)
    {
        linkedDateProvider = dateProvider;
    }


    @Override
    public IBoundDateProvider getLinkedDateProvider()
    {
        return linkedDateProvider;
    }

    @Override
    public HourAndMinuteTime getInitialTime()
    {
        // Null lets the dialog fall back to the current time.
        return currentTimeValue;
    }

    public void setError(ValidationError error)
    {
        // A null error clears any message shown on the field.
        timeField.setError(error != null ? error.getErrorText() : null);
    }
}
