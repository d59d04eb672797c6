/*
 * Holds the text box's line count and large-display line count, both starting at 1. prepareControl
 * copies them to the control before the captioned base prepares it. Each setter raises
 * onElementPropertyChanged with its property name only on a real change. The XML_NAME constants
 * feed the setter annotations, and the PROPERTY_NAME constants are the names passed to the hook.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.TextBoxControl;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class TextBoxFormElementBase
    extends CaptionedFormElementBase
{
    public static final String XML_NAME_LARGE_DISPLAY_LINE_COUNT = "largeDisplayLineCount";

    public static final String PROPERTY_NAME_LARGE_DISPLAY_LINE_COUNT = "LargeDisplayLineCount";

    public static final String XML_NAME_LINE_COUNT = "lineCount";

    public static final String PROPERTY_NAME_LINE_COUNT = "LineCount";

    private int lineCount = 1;

    private int largeDisplayLineCount = 1;

    protected TextBoxFormElementBase(final IFormItemContainer owner){
        super(owner);
    }

    @Override
    public void prepareControl()
    {
        // getControl is abstract, so a subclass must have attached its control before
        // prepareControl runs; TextBoxCommonImpl does this in setControl.
        final TextBoxControl textBoxControl = getControl();
        textBoxControl.setLineCount(getLineCount());
        textBoxControl.setLargeDisplayLineCount(getLargeDisplayLineCount());

        // The base preparation runs after the line counts are set.
        super.prepareControl();
    }

    public int getLineCount () {
        return lineCount;
    }

    @ElementPropertySetter(xmlName = XML_NAME_LINE_COUNT)
    public void setLineCount (final int lineCount) {
        // No range check is made, so zero or negative counts are stored as given.
        if (lineCount != this.lineCount) {
            this.lineCount = lineCount;
            onElementPropertyChanged(PROPERTY_NAME_LINE_COUNT);
        }
    }

    public int getLargeDisplayLineCount () {
        return largeDisplayLineCount;
    }

    @ElementPropertySetter(xmlName = XML_NAME_LARGE_DISPLAY_LINE_COUNT)
    public void setLargeDisplayLineCount (final int largeDisplayLineCount) {
        if (largeDisplayLineCount != this.largeDisplayLineCount) {
            this.largeDisplayLineCount = largeDisplayLineCount;
            onElementPropertyChanged(PROPERTY_NAME_LARGE_DISPLAY_LINE_COUNT);
        }
    }

    /**
     * getControl is redeclared abstract with the narrower TextBoxControl return type, so
     * prepareControl can call text-box methods without a cast.
     */
    @Override
    public abstract TextBoxControl getControl();
}
