/*
 * A labelled drop-down list of NameValuePair entries, built on an Android Spinner. setItems must
 * run after inflateView and before setValue. It installs an adapter that shows each pair's
 * getFirst() text, and setValue and getValue then work by the pair's value. Any selection hides
 * the soft keyboard and fires the value-changed event.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.structure.ValidationError;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.List;

public class ComboBoxControl extends LabelControl
{
    /**
     * Null until setItems succeeds; setValue and updateSpinnerToValue iterate it, so they need
     * setItems to have run first.
     */
    private List<NameValuePair> dataItems;
    /**
     * Held by reference: setItems keeps it only when the identical object, not just an equal
     * value, appears in the new list.
     */
    private NameValuePair selectedItem;
    private Spinner spinner;

    public ComboBoxControl(Fragment parentFragment)
    {
        super(parentFragment);
    }

    @Override
    protected View inflateView(final Activity activity)
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.element_spinner, null);
        setLabelView((TextView) parent.findViewById(R.id.label));

        spinner = (Spinner) parent.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                try
                {
                    // Clears focus and the keyboard from whatever view currently has focus, such
                    // as a text field being typed in. Failures are ignored so the event still
                    // fires.
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null)
                    {
                        InputMethodManager mgr = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        currentFocus.clearFocus();
                    }
                }
                catch (Exception e)
                {
                    // Fail silently.
                }

                // Fires for every selection the spinner reports, which can include ones made
                // through setSelection as well as by the user.
                ComboBoxControl.this.fireValueChangedEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
                // Does nothing.
            }
        });

        return parent;
    }

    @Override
    protected View getSignificantView()
    {
        return spinner;
    }

    public String getValue()
    {
        NameValuePair selectedData = (NameValuePair) spinner.getSelectedItem();
        // Null when nothing is selected, for example after an empty list was set.
        return selectedData == null ? null : selectedData.getValue();
    }

    public void setValue(String value)
    {
        // A null or empty value is ignored, leaving the current selection in place.
        if (StringUtility.isNullOrEmpty(value))
        {
            return;
        }
        boolean found = false;

        // Matches on the pair's value, and the first match wins. An unknown value only logs a
        // warning and leaves selectedItem and the spinner unchanged.
        for (NameValuePair item : dataItems)
        {
            if (item.getValue().equals(value))
            {
                found = true;
                this.selectedItem = item;
                updateSpinnerToValue(item);
                break;
            }
        }
        if (!found)
        {
            EventLog.addLogEntry(LogSeverity.Warning, "Value '" + value + "' not in items");
        }
    }

    public void setItems(List<NameValuePair> data)
    {
        final Activity activity = getActivity();
        // Without a usable activity the call logs and returns before touching dataItems, so the
        // old items and adapter stay in place.
        if (FormControlUtils.isFragmentInvalid(activity))
        {
            EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on "
                    + getClass().getSimpleName());
            return;
        }

        this.dataItems = data;
        ArrayAdapter<NameValuePair> adapter = new ArrayAdapter<NameValuePair>(activity,
                android.R.layout.simple_spinner_dropdown_item, dataItems)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view;
                // Reuses the recycled row view when one is given. It sets the row text to the
                // pair's getFirst() text rather than toString(), which ArrayAdapter would use by
                // default.
                if (convertView == null)
                {
                    LayoutInflater inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                }
                else
                {
                    view = convertView;
                }

                TextView tv = (TextView) view;
                tv.setText(dataItems.get(position).getFirst());
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The closed spinner's view is inflated fresh on every call, without reuse.
                TextView view = (TextView) View.inflate(activity, android.R.layout.simple_spinner_item,
                        null);

                view.setText(dataItems.get(position).getFirst());
                return view;
            }
        };

        spinner.setAdapter(adapter);

        boolean selectedIsPresent = false;

        for (NameValuePair item : data)
        {
            // Identity comparison, so a new list holding an equal but different pair object does
            // not keep the selection. Example: selectedItem is pair P with value B, and the new
            // list is [Q with value A, P]; P is found and the spinner is set to index 1.
            if (selectedItem == item)
            {
                selectedIsPresent = true;
                updateSpinnerToValue(item);
                break;
            }
        }

        // updateSpinnerToValue returns at once for null, so here only selectedItem is cleared and
        // the spinner stays on the position the new adapter starts at.
        if (!selectedIsPresent)
        {
            selectedItem = null;
            updateSpinnerToValue(null);
        }
    }

    /**
     * Linear search by value for the index to select. With values [A, B, C] and an item whose
     * value is B, setSelection(1) is called. A value not in the list leaves the selection
     * unchanged.
     */
    private void updateSpinnerToValue(NameValuePair item)
    {
        if (item == null)
        {
            return;
        }
        int index = 0;
        for (NameValuePair nameValuePair : dataItems)
        {
            if (item.getValue().equals(nameValuePair.getValue()))
            {
                spinner.setSelection(index);
                return;
            }
            index++;
        }
    }

    @Override
    public void setError(ValidationError error)
    {
        // The error is shown on the selected row's TextView, and a null error clears the message.
        // If no row view is shown, or it is not a TextView, nothing happens.
        if (spinner.getSelectedView() instanceof TextView)
        {
            ((TextView) spinner.getSelectedView()).setError(error == null ? null : error.getErrorText());
        }
    }
}
