/*
 * Single date field: touching the text box opens a DatePickerDialogFragment bounded by optional
 * min and max dates and seeded with the current value. The chosen date comes back through
 * onDateSet, which formats it into the box, stores it as a DayMonthYearTime and fires the
 * value-changed event. Its static helpers for formatting and for the touch-to-open listener are
 * shared with DateTimeControl. Months travel zero-based between the picker callback, onDateSet and
 * GregorianCalendar, but one-based in Joda DateTime and DayMonthYearTime, so each crossing adds or
 * subtracts one.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.datetime.DatePickerDialogFragment;
import com.renvaro.forms.controls.datetime.DayMonthYearTime;
import com.renvaro.forms.controls.datetime.IBoundDateProvider;
import com.renvaro.forms.structure.ValidationError;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class DateControl extends LabelControl implements
    DatePickerDialog.OnDateSetListener, IBoundDateProvider {
  
  /**
   * Shared by every caller of applyDateToField; it writes a short weekday, a two-digit day, a
   * short month name and a four-digit year, always in English whatever the device locale.
   */
  public static final SimpleDateFormat DATE_FORMATTER =
      new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);

  private EditText dateField;
  
  /**
   * This is also what the picker opens on through getInitialDate, although the text box stays
   * empty until a date is set.
   */
  private DayMonthYearTime currentDateValue = new DayMonthYearTime(DateTime.now()); // Always assume 'today'.
  private DayMonthYearTime minDate;
  private DayMonthYearTime maxDate;

  public DateControl(Fragment fragment) {
    super(fragment);
  }

  @Override
  protected View inflateView(Activity activity) {
    LinearLayout container =
        (LinearLayout) LayoutInflater.from(activity).inflate(
            R.layout.element_date,
            null);

    // And create the controls themselves
    {
      dateField = (EditText) container.findViewById(R.id.element_datefield);
      dateField.setOnTouchListener(createDateFieldTouchListener(getActivity(), this, this));
      TextView label = (TextView) container.findViewById(R.id.element_label);
      setLabelView(label);
    }
    
    return container;
  }
  
  @Override
  protected View getSignificantView()
  {
    return dateField;
  }
  
  public void setMaxDate(DateTime dateTime) {
    maxDate = new DayMonthYearTime(dateTime);
  }
  
  public void setMinDate(DateTime dateTime) {
    minDate = new DayMonthYearTime(dateTime);
  }
  
  @Override
  public DayMonthYearTime getMinDate() {
    return minDate;
  }
  
  @Override
  public DayMonthYearTime getMaxDate() {
    return maxDate;
  }
  
  /**
   * Joda months run 1 to 12, so month 3 is passed on as 2 to match the picker's zero-based
   * callback. Null instead clears the value and the text directly. Either path fires a
   * value-changed event and writes to the text box, so the view must already be inflated.
   */
  public void setValue(DateTime dateTime) {
    if (dateTime != null)
      onDateSet(null, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
    else
    {
      currentDateValue = null;
      dateField.setText("");
      fireValueChangedEvent();
    }
      
  }
  
  public DateTime getValue() {
    return currentDateValue == null ? null : currentDateValue.getDateTime();
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // If we don't have a proper date selected, say that this
    // is a 'null' date.
    if (year != -1) {
      applyDateToField(dateField, year, monthOfYear, dayOfMonth);
      // monthOfYear is zero-based here, so a callback month of 2 is stored as 3.
      currentDateValue = new DayMonthYearTime(dayOfMonth, monthOfYear + 1, year);
    }      
    else
    {
      currentDateValue = null;
      dateField.setText("");
    }
    
    fireValueChangedEvent();
  }
  
  public static void applyDateToField(EditText dateField, int year, int monthOfYear, int dayOfMonth)
  {
    // GregorianCalendar takes the zero-based month directly, so callers must pass the picker-style
    // month, not the one-based one.
    GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
    dateField.setText(DATE_FORMATTER.format(calendar.getTime()));
  }
  
  /**
   * Returning false lets the EditText still handle the touch itself, while the dialog opens on
   * every finger lift using the activity captured when the listener was created.
   */
  public static View.OnTouchListener createDateFieldTouchListener(final Activity activity,
      final IBoundDateProvider dateProvider, final DatePickerDialog.OnDateSetListener newFragment) 
  {
  return new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent e) {
     if (e.getAction() == MotionEvent.ACTION_UP) {
       showDateDialog(activity, dateProvider, newFragment);
     }
     return false;
    }
  };
}
  
  /**
   * The dialog fragment takes the bounds and initial-date provider and the result listener as
   * separate arguments, which lets DateTimeControl pass itself for both.
   */
  private static void showDateDialog(Activity activity, final IBoundDateProvider dateProvider, final DatePickerDialog.OnDateSetListener newFragment)
  {
    FragmentManager fm = activity.getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    
    DatePickerDialogFragment datePicker =
        new DatePickerDialogFragment(dateProvider, newFragment);
    
    datePicker.show(ft, "date_dialog");
  }

  @Override
  public DayMonthYearTime getInitialDate() {
    return currentDateValue;
  }

  @Override
  public void setError(ValidationError error) {
    // A null error clears the error indicator on the text box.
    dateField.setError(error == null ? null : error.getErrorText());    
  }

  public void populateTimeValues() {
    // This class isn't a time control
  }

  public  void setDefaults() {
    // Ignore, we don't have any user editable defaults.
  }

  public void setTimeIncrement(int timeIncrementInMinutes) {
    // Ignore - this is just a date field.
  }
}
