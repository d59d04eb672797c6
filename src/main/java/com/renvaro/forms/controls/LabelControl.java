/*
 * Form control that shows a caption, which can be coloured, given a typeface, set in italics or
 * underlined, hidden by a zero caption width, or made to open a URL when tapped. setCaption
 * applies the italic and underline flags each time it runs, and setting either flag renders the
 * current text again, so the order of these setter calls does not matter. Every setter uses
 * labelView, so inflateView or setLabelView has to have run first.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.StringUtility;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.utils.ColourConverter;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class LabelControl extends FormControl {
    private int captionWidth;
    private String navigateUrl;
    private boolean italic;
    private boolean underline;

    private TextView labelView;

    public LabelControl(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected View inflateView(Activity activity) {
        LinearLayout labelLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_label, null);
        this.labelView = (TextView) labelLayout.findViewById(R.id.textbox_label);
        return labelLayout;
    }

    /**
     * Lets a subclass point the control at a different TextView; later setters then act on that
     * view.
     */
    protected void setLabelView(TextView labelView) {
        this.labelView = labelView;
    }

    public TextView getLabelView() {
        return this.labelView;
    }

    @Override
    protected View getSignificantView() {
        return labelView;
    }

    /**
     * Sets the caption width of this element. If 0 we don't display the label at all.
     * @param captionWidth
     */
    public void setCaptionWidthPercentage(int captionWidth) {
        this.captionWidth = captionWidth;
        // Zero or negative widths collapse the label with GONE, so it takes no layout space.
        labelView.setVisibility(captionWidth > 0 ? View.VISIBLE : View.GONE);
    }

    public void setCaption(String caption) {
        if (italic || underline)
        {
            // Spans cover the whole caption, from 0 to its length, with no flags; when neither
            // style is on a plain string is set, which drops spans from earlier renders.
            SpannableString string = new SpannableString(caption);
            if (italic)
                string.setSpan(
                        new StyleSpan(Typeface.ITALIC),
                        0,
                        string.length(),
                        0);
            if (underline)
                string.setSpan(
                        new UnderlineSpan(),
                        0,
                        string.length(),
                        0);
            labelView.setText(string);
        }
        else
        labelView.setText(caption);
    }

    public void setForeColor(String colour) {
        labelView.setTextColor(ColourConverter.getColour(ApplicationBase.getGlobalContext(), colour));
    }

    public void setTypeface(Typeface typefaceToSet) {
        labelView.setTypeface(typefaceToSet);
    }

    public void setNavigateUrl(String navigateUrl) {
        this.navigateUrl = navigateUrl;
        // A null or empty URL removes any earlier click handler.
        if(StringUtility.isNullOrEmpty(navigateUrl))
        {
            this.labelView.setOnClickListener(null);
        }
        else
        {
            this.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (FormControlUtils.isFragmentInvalid(activity)) {
                    EventLog.addLogEntry(
                            LogSeverity.Warning,
                            "No activity for fragment, so aborting operation on " + "LabelControl");
                    return;
                }

                // Opens the URL with ACTION_VIEW in a new task; when no app handles it, the
                // ActivityNotFoundException is logged as a warning.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(navigateUrl));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    EventLog.addLogEntry(
                            LogSeverity.Warning,
                            "No activity can open the navigate URL on " + "LabelControl");
                }
            }
        });
        }
    }

    /**
     * Sets whether the caption is shown in italics
     *
     * @param italic - whether we should be shown as italic or not
     */
    public void setItalic(boolean italic) {
        this.italic = italic;
        // Renders the current text again so the new flag takes effect; toString drops the old
        // spans, so turning a style off also works. Empty text is skipped.
        if (!StringUtility.isNullOrEmpty(labelView.getText())) {
            setCaption(labelView.getText().toString());
        }
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
        // Same re-render as setItalic, here for the underline flag.
        if (!StringUtility.isNullOrEmpty(labelView.getText())) {
            setCaption(labelView.getText().toString());
        }
    }

}
