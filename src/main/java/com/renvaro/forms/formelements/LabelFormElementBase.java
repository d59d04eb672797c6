/*
 * Holds the text and styling properties of label-style form elements and keeps a subclass-supplied
 * LabelControl in step with them. prepareControl copies every property into the control at once.
 * After that, each setter that sees a real change calls onElementPropertyChanged, which posts
 * typeface, caption and colour updates to the main looper while a control exists. The caption is
 * always shown through Translator, and it is the one translatable property this class adds. A
 * non-empty navigate URL is checked before it is stored.
 */
package com.renvaro.forms.formelements;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.formelements.utils.Translator;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.TranslatablePropertyValue;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.ArrayList;
import java.util.List;

public abstract class LabelFormElementBase extends BaseFormElement implements IElementWithVisibility {
    public static final String PROP_NAME_NAVIG_URL = "NavigateUrl";
    public static final String PROP_NAME_FONT_FAMILY = "FontFamily";
    public static final String PROP_NAME_COLOUR = "Colour";
    public static final String PROP_NAME_BOLD = "Bold";
    public static final String PROP_NAME_ITALIC = "Italic";
    public static final String PROP_NAME_UNDERLINE = "Underline";
    public static final String PROP_NAME_MARKER = "Marker";
    /**
     * This is the only font family that selects a monospace typeface in createTypeface. Every
     * other name, including the default Tahoma, gives sans-serif.
     */
    public static final String FONT_NAME_COURIER_NEW = "Courier New";

    private String caption;
    private boolean visible;
    private String fontFamily = "Tahoma";

    /**
     * Sent to the control through setCaptionWidthPercentage, so it is read as a percentage, 50 by
     * default.
     */
    private int captionWidth = 50;
    private String colour;
    private boolean marker;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private String navigateUrl;


    protected LabelFormElementBase(IFormItemContainer container) {
        super(container);
    }

    @Override
    public void prepareControl() {
        // getControl must already return the attached control here; a subclass calls this right
        // after storing it. The caption goes through Translator with the form definition, this
        // element's id and the key Caption, along with the raw caption.
        LabelControl control = getControl();
        control.setTypeface(createTypeface());
        control.setCaption(Translator.translate(getFormDefinition(), getId(), "Caption", getCaption()));
        control.setCaptionWidthPercentage(getCaptionWidth());
        control.setNavigateUrl(getNavigateUrl());
        control.setForeColor(getColour());
        control.setItalic(isItalic());
        control.setUnderline(isUnderline());
        control.setVisible(isVisible());
        super.prepareControl();
    }

    @Override
    public abstract LabelControl getControl();

    public String getCaption() {
        return caption;
    }

    @ElementPropertySetter(xmlName = "caption")
    public void setCaption(String caption) {
        // Like the other setters here, this reports a change only when the new value differs,
        // compared null-safely. Setting the same caption twice therefore posts no update.
        if (!NullSafeComparison.isEqual(caption, this.caption)) {
            this.caption = caption;
            onElementPropertyChanged("Caption");
        }
    }

    public int getCaptionWidth() {
        return captionWidth;
    }

    @ElementPropertySetter(xmlName = "captionWidth")
    public void setCaptionWidth(int captionWidth) {
        if (captionWidth != this.captionWidth) {
            this.captionWidth = captionWidth;
            onElementPropertyChanged("CaptionWidth");
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            onElementPropertyChanged("Visible");
        }
    }

    public boolean isMarker() {
        return marker;
    }

    @ElementPropertySetter(xmlName = "marker")
    public void setMarker(boolean marker) {
        if (marker != this.marker) {
            this.marker = marker;
            onElementPropertyChanged(PROP_NAME_MARKER);
        }
    }

    public boolean isBold() {
        return bold;
    }

    @ElementPropertySetter(xmlName = "bold")
    public void setBold(boolean bold) {
        if (bold != this.bold) {
            this.bold = bold;
            onElementPropertyChanged(PROP_NAME_BOLD);
        }
    }

    public boolean isItalic() {
        return italic;
    }

    @ElementPropertySetter(xmlName = "italic")
    public void setItalic(boolean italic) {
        if (italic != this.italic) {
            this.italic = italic;
            onElementPropertyChanged(PROP_NAME_ITALIC);
        }
    }

    public boolean isUnderline() {
        return underline;
    }

    @ElementPropertySetter(xmlName = "underline")
    public void setUnderline(boolean underline) {
        if (underline != this.underline) {
            this.underline = underline;
            onElementPropertyChanged(PROP_NAME_UNDERLINE);
        }
    }

    public String getFontFamily() {
        return fontFamily;
    }

    @ElementPropertySetter(xmlName = "fontFamily")
    public void setFontFamily(String fontFamily) {
        if (!NullSafeComparison.isEqual(fontFamily, this.fontFamily)) {
            this.fontFamily = fontFamily;
            onElementPropertyChanged(PROP_NAME_FONT_FAMILY);
        }
    }

    public String getColour() {
        return colour;
    }

    @ElementPropertySetter(xmlName = "colour")
    public void setColour(String colour) {
        if (!NullSafeComparison.isEqual(colour, this.colour)) {
            this.colour = colour;
            onElementPropertyChanged(PROP_NAME_COLOUR);
        }
    }

    public String getNavigateUrl() {
        return navigateUrl;
    }

    @ElementPropertySetter(xmlName = "navigateUrl")
    public void setNavigateUrl(String navigateUrl) {
        if (!NullSafeComparison.isEqual(navigateUrl, this.navigateUrl)) {
            // Null or empty text clears the link without validation.
            if (!StringUtility.isNullOrEmpty(navigateUrl)) {
                // validateUrl throws before the field is assigned, so a rejected URL leaves the
                // previous value and reports no change.
                validateUrl(navigateUrl);
            }
            this.navigateUrl = navigateUrl;
            onElementPropertyChanged(PROP_NAME_NAVIG_URL);
        }
    }

    private void validateUrl(String url) {
        // Accepts any URL that URLUtil.isValidUrl accepts. It also accepts anything beginning with
        // the lowercase prefix mailto:, which is checked only as a prefix.
        if (!(URLUtil.isValidUrl(url) || url.startsWith("mailto:"))) {
            throw new IllegalArgumentException(String.format("The specified url '%1$s' is invalid", url));
        }
    }

    @Override
    public List<TranslatablePropertyValue> getTranslatableProperties() {
        // The inherited translatable properties come first, then the caption under the same
        // Caption key that Translator uses.
        List<TranslatablePropertyValue> list = new ArrayList<>();
        list.addAll(super.getTranslatableProperties());
        list.add(new TranslatablePropertyValue("Caption", getCaption()));
        return list;
    }

    public Typeface createTypeface() {
        // Only bold and font family shape the typeface. Bold with Courier New gives bold
        // monospace, and bold with Tahoma gives bold sans-serif. Italic and underline go through
        // the control's own setters.
        int style = Typeface.NORMAL;
        if (isBold()) {
            style = Typeface.BOLD;
        }
        Typeface typeface = Typeface.create(FONT_NAME_COURIER_NEW.equals(getFontFamily()) ? Typeface.MONOSPACE : Typeface.SANS_SERIF, style);
        return typeface;
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {
        // Nothing is posted while no control is attached; prepareControl sends the current values
        // once one is. Visible, marker, caption width and navigate URL are not forwarded from
        // here.
        if (getControl() != null) {
            if (PROP_NAME_BOLD.equals(propertyName) || PROP_NAME_ITALIC.equals(propertyName)
                    || PROP_NAME_UNDERLINE.equals(propertyName) || PROP_NAME_FONT_FAMILY.equals(propertyName)) {
                //must be UI thread work
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The control is fetched again when the runnable runs, because it may have
                        // been cleared after posting. A null control skips the update.
                        LabelControl control = getControl();
                        if (control != null) {
                            control.setTypeface(createTypeface());
                        }
                    }
                });
            } else if ("Caption".equals(propertyName)) {
                //must be UI thread work
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LabelControl control = getControl();
                        if (control != null) {
                            control.setCaption(Translator.translate(getFormDefinition(), getId(), "Caption", getCaption()));
                        }
                    }
                });
            } else if (PROP_NAME_COLOUR.equals(propertyName)) {
                //must be UI thread work
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LabelControl control = getControl();
                        if (control != null) {
                            control.setForeColor(getColour());
                        }
                    }
                });
            }
        }
        // This is called whether or not a control is attached, so the base class sees every
        // reported change.
        super.onElementPropertyChanged(propertyName);
    }
}
