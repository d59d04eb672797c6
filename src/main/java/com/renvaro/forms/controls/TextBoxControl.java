/*
 * Wraps a labelled EditText whose keyboard and input type come from TextBoxInputMode.
 * updateInputMode combines the mode with a multi-line flag when more than one line is set, and
 * every text change fires a value-changed event. setInputType and setLineCount both call
 * updateInputMode, which uses textView, so inflateView must have run before either.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.structure.ValidationError;

/**
 * This control allows for the capture of free text values.
 */
public class TextBoxControl extends LabelControl {

    /**
     * Each mode carries the Android InputType bits it applies. For example, DECIMAL is
     * TYPE_CLASS_NUMBER combined with the decimal flag.
     */
    public enum TextBoxInputMode {
        TEXT(InputType.TYPE_CLASS_TEXT), INTEGER(InputType.TYPE_CLASS_NUMBER), DECIMAL(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL), PASSWORD(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        private int androidInputType;

        private TextBoxInputMode(int androidInputType) {
            this.androidInputType = androidInputType;
        }

        public int getAndroidInputType() {
            return androidInputType;
        }
    }

    private EditText textView;
    private TextBoxInputMode inputMode = TextBoxInputMode.TEXT;
    private boolean isMultiline;

    public TextBoxControl(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected View inflateView(Activity activity) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_textbox, null);

        this.textView = (EditText) layout.findViewById(R.id.textbox_editor);

        updateInputMode();

        setLabelView((TextView) layout.findViewById(R.id.textbox_label));

        this.textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every change, including changes made through setText.
                fireValueChangedEvent();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        return layout;
    }

    /**
     * Set the input mode for the control.
     *
     * @param newValue
     */
    public void setInputType(TextBoxInputMode newValue) {
        this.inputMode = newValue;

        updateInputMode();
    }

    private void updateInputMode() {
        int androidInputType = inputMode.getAndroidInputType();

        // The multi-line flag is added only for TEXT. A 3-line INTEGER box still takes number
        // input on a single logical line.
        if (isMultiline && (inputMode == TextBoxInputMode.TEXT)) {
            androidInputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        this.textView.setInputType(androidInputType);
    }

    @Override
    protected View getSignificantView() {
        return this.textView;
    }

    public void setText(String newValue) {
        this.textView.setText(newValue);
    }

    public String getText() {
        return this.textView.getText().toString();
    }

    public void setMaxLength(Integer maxLen) {

        if (maxLen == null) {
            return;
        }
        // Replaces any existing filters with this one length filter. A null length leaves the
        // current filters as they are.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLen);
        this.textView.setFilters(filterArray);

    }

    public void setLineCount(int newValue) {
        this.textView.setLines(newValue);

        // For example, 1 line gives false and 4 lines give true. The input type is then recomputed
        // so the multi-line flag follows the line count.
        isMultiline = newValue > 1;
        updateInputMode();
    }

    public void setLargeDisplayLineCount(int newValue) {
        // not implemented
    }

    @Override
    public void setError(ValidationError error) {
        // Passing null clears the field's error indicator.
        this.textView.setError(error != null ? error.getErrorText() : null);
    }
}
