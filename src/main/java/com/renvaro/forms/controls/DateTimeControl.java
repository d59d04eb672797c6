/*
 * Date and time entry as two separate text boxes whose values are kept independently and merged
 * only when read. Each box reuses the static touch listeners and formatters of DateControl and
 * TimeControl, with this control acting as bounds provider, initial-value provider and result
 * listener for both pickers. Setting a min or max DateTime constrains the date part and the time
 * part at once. Picking a new date re-checks the stored time against those bounds and pulls it
 * back inside them, and a -1 from either picker clears both values.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.datetime.DateTimeUtils;
import com.renvaro.forms.controls.datetime.DayMonthYearTime;
import com.renvaro.forms.controls.datetime.HourAndMinuteTime;
import com.renvaro.forms.controls.datetime.IBoundDateProvider;
import com.renvaro.forms.controls.datetime.IBoundTimeProvider;
import com.renvaro.forms.structure.ValidationError;

import java.util.Calendar;

import org.joda.time.DateTime;

public class DateTimeControl extends LabelControl implements
    TimePickerDialog.OnTimeSetListener,
    DatePickerDialog.OnDateSetListener,
    IBoundDateProvider,
    IBoundTimeProvider {
  private EditText timeField;
  private EditText dateField;
  /**
   * Either value may be null on its own; getValue decides what to return from which of them are
   * set.
   */
  private HourAndMinuteTime currentTimeValue = null;
  private DayMonthYearTime currentDateValue = null;
  
  private HourAndMinuteTime minTime;
  private HourAndMinuteTime maxTime;
  private DayMonthYearTime minDate;
  private DayMonthYearTime maxDate;

  public DateTimeControl(Fragment fragment) {
    super(fragment);
  }

  @Override
  protected View inflateView(Activity activity) {
    LinearLayout container =
        (LinearLayout) LayoutInflater.from(activity).inflate(
            R.layout.element_datetime,
            null);

    // And create the controls themselves
    {

      timeField = (EditText) container.findViewById(R.id.element_timefield);
      dateField = (EditText) container.findViewById(R.id.element_datefield);
      TextView label = (TextView) container.findViewById(R.id.element_label);
      setLabelView(label);
      
      // Both listeners get this control as provider and callback, so picker results arrive in
      // onTimeSet and onDateSet below.
      timeField.setOnTouchListener(TimeControl.createTimeFieldTouchListener(getActivity(), this, this));
      dateField.setOnTouchListener(DateControl.createDateFieldTouchListener(getActivity(), this, this));
    }
    // Refills the boxes from the stored values when the view is rebuilt; a null value leaves that
    // box's text as inflated.
    updateDateField();
    updateTimeField();
    return container;
  }
  
  /**
   * Splits one DateTime into separate date and time parts. Unlike the picker callbacks it fires no
   * value-changed event, and because it writes to the text boxes the view must already be
   * inflated.
   */
  public void setValue(DateTime dateTime)
  {
    if (dateTime != null)
    {
      currentDateValue = new DayMonthYearTime(dateTime);
      currentTimeValue = new HourAndMinuteTime(dateTime);
      
      updateDateField();
      updateTimeField();
    }
    else
    {
      currentDateValue = null;
      currentTimeValue = null;
      dateField.setText("");
      timeField.setText("");
    }      
  }
  
  /**
   * With both parts set they are merged through DateTimeUtils; with only one set, that part's own
   * DateTime is returned; with neither set, null.
   */
  public DateTime getValue()
  {
    if (currentTimeValue == null && currentDateValue == null)
      return null;
    
    if (currentTimeValue == null)
      return currentDateValue.getDateTime();
    
    if (currentDateValue == null)
      return currentTimeValue.getDateTime();
    
    Calendar result = DateTimeUtils.combineDateAndTimeCalendars(currentDateValue, currentTimeValue);
    return new DateTime(result.getTime());
  }
  
  /**
   * One instant bounds both pickers: the date picker gets its day and the time picker its hour and
   * minute.
   */
  public void setMinDate(DateTime dateTime) {
    this.minTime = new HourAndMinuteTime(dateTime);
    this.minDate = new DayMonthYearTime(dateTime);
  }
  
  public void setMaxDate(DateTime dateTime) {
    this.maxTime = new HourAndMinuteTime(dateTime);
    this.maxDate = new DayMonthYearTime(dateTime);
  }
  
  @Override
  public DayMonthYearTime getMinDate()
  {
    return minDate; 
  }
  
  @Override
  public DayMonthYearTime getMaxDate()
  {
    return maxDate;
  }
  
  @Override
  public HourAndMinuteTime getMinTime()
  {
    return minTime;
  }
  
  @Override
  public HourAndMinuteTime getMaxTime()
  {
    return maxTime;
  }

  /**
   * A valid time is stored without any bounds check here; an hour of -1 clears the date as well as
   * the time.
   */
  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    if (hourOfDay != -1) {
      TimeControl.applyTimeToField(timeField, hourOfDay, minute);
      
      currentTimeValue = new HourAndMinuteTime(hourOfDay, minute);
    }
    else
    {
      currentDateValue = null;
      currentTimeValue = null;
      dateField.setText("");
      timeField.setText("");
    }
    
    fireValueChangedEvent();
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // If we don't have a proper date selected, say that this
    // is a 'null' date.
    if (year != -1) {
      DateControl.applyDateToField(dateField, year, monthOfYear, dayOfMonth);
      
      currentDateValue = new DayMonthYearTime(dayOfMonth, monthOfYear + 1, year);
      
      // The check gets this control as both time and date provider, so it sees the newly stored
      // date; a time outside the bounds is replaced by the min or max time and its box is redrawn,
      // and the single event below covers both changes.
      if (currentTimeValue != null) {
        // Ensure that this time is still valid
        DateTimeUtils.BoundsCheckResult result = DateTimeUtils.checkTimeConstraints(currentTimeValue, this, this);
        
        if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_HIGH) {
          currentTimeValue = getMaxTime();
          updateTimeField();
        }
        else if (result == DateTimeUtils.BoundsCheckResult.VALUE_TOO_LOW) {
          currentTimeValue = getMinTime();
          updateTimeField();
        }
      }
    }
    else {
      currentDateValue = null;
      currentTimeValue = null;
      dateField.setText("");
      timeField.setText("");      
    }
    
    fireValueChangedEvent();
  }

  private void updateDateField() {
    if (currentDateValue == null)
      return;

    // applyDateToField expects a zero-based month, so a stored month 12 is passed as 11.
    DateControl.applyDateToField(dateField, currentDateValue.getYear(), currentDateValue.getMonthOfYear() - 1, currentDateValue.getDayOfMonth());
  }

  private void updateTimeField() {
    if (currentTimeValue == null)
      return;

    TimeControl.applyTimeToField(timeField, currentTimeValue.getHourOfDay(), currentTimeValue.getMinuteOfHour());
  }

  @Override
  public HourAndMinuteTime getInitialTime() {
    return currentTimeValue;
  }
  
  @Override
  public DayMonthYearTime getInitialDate()
  {
    return currentDateValue;
  }
  
  @Override
  public void setReadOnly(boolean readOnly) {
    // Both boxes are enabled or disabled together.
    dateField.setEnabled(!readOnly);
    timeField.setEnabled(!readOnly);
  }
  
  @Override
  protected View getSignificantView()
  {
    return dateField;
  }

  @Override
  public void setError(ValidationError error) {
    // Errors are shown on the time box only, while getSignificantView returns the date box.
    timeField.setError(error == null ? null : error.getErrorText());    
  }
  
  public  void setDefaults() {
    // Ignore, we don't have any user editable defaults.
  }
  
  /**
   * Returns this control, so anything asking the time side for its linked date provider sees this
   * control's chosen date and date bounds.
   */
  @Override
  public IBoundDateProvider getLinkedDateProvider()
  {
    return this;
  }

  public void setTimeIncrement(int timeIncrementInMinutes) {
    // Ignore
  }
}
