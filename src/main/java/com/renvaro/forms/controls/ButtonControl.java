/*
 * Wraps an Android Button, inflated from the element_button layout, as a form control. inflateView
 * must run before the text, enabled, focus and colour methods, since they use the button and
 * activity it stores. A click goes through onButtonClicked, which checks the fragment's activity,
 * hides the soft keyboard and then tells each registered listener. The size and display flags are
 * only stored and returned here.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.DrawableAndColourUtils;
import com.renvaro.forms.controls.utils.FormControlButtonClickedListener;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.formelements.utils.HorizontalAlignment;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.Collection;
import java.util.HashSet;

public class ButtonControl extends FormControl implements IButtonControl
{
    /**
     * A HashSet, so adding the same listener twice registers it once, and the order in which
     * listeners are called is not defined.
     */
    private Collection<FormControlButtonClickedListener> buttonClickedListeners = new HashSet<FormControlButtonClickedListener>();
    private Activity activity;
    private Button button;
    private boolean autoSize;
    private int buttonWidthPercentage;
    private boolean largeDisplay;
    private boolean extraHeight;

    public ButtonControl(Fragment parentFragment)
    {
        super(parentFragment);
    }

    @Override
    public void addButtonClickedListener(FormControlButtonClickedListener listener)
    {
        buttonClickedListeners.add(listener);
    }

    @Override
    public void removeButtonClickedListener(FormControlButtonClickedListener listener)
    {
        buttonClickedListeners.remove(listener);
    }

    @Override
    protected View inflateView(Activity activity)
    {
        // Kept for setColour, which needs it to set the background; onButtonClicked reads
        // getActivity() instead.
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.element_button, null);

        button = (Button) parent.findViewById(R.id.button_button);
        // Routing clicks through onButtonClicked lets subclasses such as BranchButtonControl add
        // behaviour by overriding it.
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButtonClicked();
            }
        });

        return parent;
    }

    @Override
    protected View getSignificantView()
    {
        return button;
    }

    public String getText()
    {
        return button.getText().toString();
    }

    /**
     * The text is applied only when it differs from the current one.
     */
    public void setText(String text)
    {
        if (!button.getText().equals(text))
        {
            button.setText(text);
        }
    }

    public void setTypeface(Typeface typeface)
    {
        button.setTypeface(typeface);
    }

    public int getButtonWidthPercentage()
    {
        return buttonWidthPercentage;
    }

    public void setButtonWidthPercentage(int value)
    {
        this.buttonWidthPercentage = value;
    }

    public boolean isAutoSize()
    {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize)
    {
        this.autoSize = autoSize;
    }

    public boolean isExtraHeight()
    {
        return extraHeight;
    }

    public void setExtraHeight(boolean extraHeight)
    {
        this.extraHeight = extraHeight;
    }

    public boolean isLargeDisplay()
    {
        return largeDisplay;
    }

    public void setLargeDisplay(boolean largeDisplay)
    {
        this.largeDisplay = largeDisplay;
    }

    protected Button getButton()
    {
        return button;
    }

    public void setColour(String colour)
    {
        DrawableAndColourUtils.setBackgroundOnButton(activity, button, colour);
    }

    public boolean isEnabled()
    {
        return button.isEnabled();
    }

    public void setEnabled(boolean value)
    {
        button.setEnabled(value);
    }

    @Override
    protected void setControlVisibility(boolean isVisible)
    {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout; only the
        // button is hidden, not its parent layout.
        button.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
    }

    protected void onButtonClicked()
    {
        // If the fragment has no usable activity, the click is logged as a warning and dropped, so
        // listeners are not called.
        Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity))
        {
            EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on "
                    + getClass().getSimpleName());
            return;
        }

        try
        {
            // Hiding the keyboard is best effort: any failure here is ignored so that listeners
            // are still notified.
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(button.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Don't care
        }

        for (FormControlButtonClickedListener listener : buttonClickedListeners)
        {
            // Each listener gets this control and the activity checked above.
            listener.onFormControlButtonClicked(this, activity);
        }
    }

    @Override
    public void focus()
    {
        button.requestFocus();
    }

    public boolean isFocused()
    {
        return button.hasFocus();
    }

    public void setAlignment(HorizontalAlignment alignment)
    {
        // Applies the alignment to the root view, which must be a LinearLayout for the cast to
        // succeed.
        alignment.setAlignmentOnLayout((LinearLayout) getRootView());
    }
}
