/*
 * Holds the display properties shared by button-style elements, each set from an XML attribute,
 * and copies them onto a ButtonControl. prepareControl pushes width, typeface, translated caption,
 * auto-size, extra height, large display, colour and enabled state, then lets the base class apply
 * visibility. After that, setters report changes through onElementPropertyChanged. This class
 * reposts caption, enabled and colour updates to the UI thread and passes every name on to the
 * base class, which handles visibility. Focus is allowed only when a control is attached and the
 * button is both visible and enabled.
 */
package com.renvaro.forms.formelements;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.formelements.utils.HorizontalAlignment;
import com.renvaro.forms.formelements.utils.Translator;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.TranslatablePropertyValue;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all the form elements which have buttons
 */
public abstract class ButtonFormElementBase extends BaseFormElement
        implements IElementWithVisibility {
    /**
     * Names passed to onElementPropertyChanged; in this class only Enabled and Colour, plus the
     * literal "Caption", trigger a control update.
     */
    public static final String AlignmentPropertyName = "Alignment";
    public static final String AutoSizePropertyName = "AutoSize";
    public static final String ButtonWidthPropertyName = "ButtonWidth";
    public static final String ColourPropertyName = "Colour";
    public static final String EnabledPropertyName = "Enabled";
    public static final String ExtraHeightPropertyName = "ExtraHeight";
    public static final String ImageAlignmentPropertyName = "ImageAlignment";
    public static final String ImagePropertyName = "Image";
    public static final String LargeDisplayPropertyName = "LargeDisplay";
    public static final String MarkerPropertyName = "Marker";

    private HorizontalAlignment _alignment;
    private boolean _autoSize;

    /**
     * Default width of 50, passed to the control through setButtonWidthPercentage.
     */
    private int _buttonWidth = 50;
    private String _caption;
    private String _colour;
    /**
     * Like _visible, this starts false, so until the XML setters turn them on a button is
     * disabled, hidden and unable to take focus.
     */
    private boolean _enabled;
    private boolean _extraHeight;
    private String _image;
    private HorizontalAlignment _imageAlignment;
    private boolean _largeDisplay;
    private boolean _marker;
    private boolean _visible;

    protected ButtonFormElementBase(IFormItemContainer container) {
        super(container);
    }

    public String getCaption() {
        return _caption;
    }

    @ElementPropertySetter(xmlName = "caption")
    public void setCaption(String value) {
        // The change notification fires only when the caption actually differs, compared
        // null-safely.
        if (!NullSafeComparison.isEqual(value, _caption)) {
            _caption = value;
            onElementPropertyChanged("Caption");
        }
    }

    public int getButtonWidth() {
        return _buttonWidth;
    }

    @ElementPropertySetter(xmlName = "buttonWidth")
    public void setButtonWidth(int value) {
        if (value != _buttonWidth) {
            _buttonWidth = value;
            onElementPropertyChanged(ButtonWidthPropertyName);
        }
    }

    public boolean isExtraHeight() {
        return _extraHeight;
    }

    @ElementPropertySetter(xmlName = "extraHeight")
    public void setExtraHeight(boolean value) {
        if (value != _extraHeight) {
            _extraHeight = value;
            onElementPropertyChanged(ExtraHeightPropertyName);
        }
    }

    public boolean isLargeDisplay() {
        return _largeDisplay;
    }

    @ElementPropertySetter(xmlName = "largeDisplay")
    public void setLargeDisplay(boolean value) {
        if (value != _largeDisplay) {
            _largeDisplay = value;
            onElementPropertyChanged(LargeDisplayPropertyName);
        }
    }

    @Override
    public boolean isVisible() {
        return _visible;
    }

    @Override
    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean value) {
        if (value != _visible) {
            _visible = value;
            // This literal must match the "Visible" string that
            // BaseFormElement.onElementPropertyChanged checks, or visibility changes never reach
            // the control.
            onElementPropertyChanged("Visible");
        }
    }

    public boolean isMarker() {
        return _marker;
    }

    @ElementPropertySetter(xmlName = "marker")
    public void setMarker(boolean value) {
        if (value != _marker) {
            _marker = value;
            onElementPropertyChanged(MarkerPropertyName);
        }
    }

    public boolean isEnabled() {
        return _enabled;
    }

    @ElementPropertySetter(xmlName = "enabled")
    public void setEnabled(boolean value) {
        if (value != _enabled) {
            _enabled = value;
            onElementPropertyChanged(EnabledPropertyName);
        }
    }

    public String getColour() {
        return _colour;
    }

    @ElementPropertySetter(xmlName = "colour")
    public void setColour(String value) {
        if (!NullSafeComparison.isEqual(value, _colour)) {
            _colour = value;
            onElementPropertyChanged(ColourPropertyName);
        }
    }

    public boolean isAutoSize() {
        return _autoSize;
    }

    @ElementPropertySetter(xmlName = "autoSize")
    public void setAutoSize(boolean value) {
        if (value != _autoSize) {
            _autoSize = value;
            onElementPropertyChanged(AutoSizePropertyName);
        }
    }

    protected HorizontalAlignment getAlignment() {
        return _alignment;
    }

    @ElementPropertySetter(xmlName = "alignment")
    public void setAlignment(String value) {
        // valueOf needs an exact, case-sensitive constant name. Any other string, or null (valueOf
        // throws on null), is caught and becomes Left. The notification then fires on every call,
        // even when the value is unchanged.
        try {
            _alignment = HorizontalAlignment.valueOf(value);
        } catch (Exception ex) {
            _alignment = HorizontalAlignment.Left;
        }

        onElementPropertyChanged(AlignmentPropertyName);
    }

    public String getImage() {
        return _image;
    }

    @ElementPropertySetter(xmlName = "image")
    public void setImage(String value) {
        if (!NullSafeComparison.isEqual(value, _image)) {
            _image = value;
            onElementPropertyChanged(ImagePropertyName);
        }
    }

    public HorizontalAlignment getImageAlignment() {
        return _imageAlignment;
    }

    @ElementPropertySetter(xmlName = "imageAlignment")
    public void setImageAlignment(String value) {
        // Uses the same fallback to Left as setAlignment, but raises no change notification.
        try {
            _imageAlignment = HorizontalAlignment.valueOf(value);
        } catch (Exception ex) {
            _imageAlignment = HorizontalAlignment.Left;
        }
    }

    @Override
    public List<TranslatablePropertyValue> getTranslatableProperties() {
        // The parent's translatable properties come first, then the untranslated caption under the
        // "Caption" key that prepareControl later translates.
        List<TranslatablePropertyValue> properties = new ArrayList<>();
        properties.addAll(super.getTranslatableProperties());
        properties.add(new TranslatablePropertyValue("Caption",
                                                    getCaption()));
        return properties;
    }

    @Override
    public boolean canReceiveFocus() {
        // The null check comes first, so no element reports focusable before its control is
        // attached.
        return getControl() != null && isVisible() && isEnabled();
    }

    @Override
    public void prepareControl() {
        // Requires a control; every setter below writes to it directly.
        ButtonControl control = getControl();

        control.setButtonWidthPercentage(getButtonWidth());

        // null is passed as the font size; this default ignores it and always returns normal
        // sans-serif.
        control.setTypeface(createTypeface(null));
        control.setText(
                Translator.translate(getFormDefinition(), getId(), "Caption",
                                     getCaption()));
        control.setAutoSize(isAutoSize());
        control.setExtraHeight(isExtraHeight());
        control.setLargeDisplay(isLargeDisplay());
        control.setColour(getColour());
        control.setEnabled(isEnabled());

        // Runs last, so read-only and visibility from BaseFormElement are applied after the
        // button-specific state.
        super.prepareControl();
    }

    protected Typeface createTypeface(FontSize fontSize) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {

        final ButtonControl control = getControl();
        // Nothing is queued before a control exists; prepareControl applies the current values
        // later.
        if (control == null) {
            return;
        }

        if ("Caption".equals(propertyName)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // getCaption is read when the runnable runs, so the newest caption is
                    // translated even after several quick changes.
                    control.setText(Translator.translate(getFormDefinition(), getId(),
                                                         "Caption",
                                                         getCaption()));
                }
            });
        } else if (EnabledPropertyName.equals(propertyName)) {
            // Ensure that the property changed is run on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    control.setEnabled(isEnabled());
                }
            });
        } else if (ColourPropertyName.equals(propertyName)) {
            // Ensure that the property changed is run on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    control.setColour(getColour());
                }
            });
        }

        // Every name, including the ones handled above, also reaches BaseFormElement so "Visible"
        // changes are applied.
        super.onElementPropertyChanged(propertyName);
    }

    @Override
    public abstract ButtonControl getControl();
}
