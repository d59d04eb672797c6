/*
 * Holds the layout settings shared by radio-button style elements: extra spacing, per-item
 * colours, large buttons, column count, starting on a new line and push-button rendering. Each
 * setter is tagged with the XML attribute name it is filled from, and subclasses read the getters
 * when they configure their control. The PROP_NAME constants give the property names for the same
 * settings; their spelling starts with a capital letter, while the XML names start with a
 * lower-case one.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

public abstract class RadioButtonFormElementBase extends CaptionedFormElementBase {
    public static final String PROP_NAME_EXTRA_SPACING = "ExtraSpacing";
    public static final String PROP_NAME_ITEM_COLOURS = "ItemColours";
    public static final String PROP_NAME_LARGE_BUTTONS = "LargeButtons";
    public static final String PROP_NAME_NUMBER_OF_COLUMNS = "NumberOfColumns";
    public static final String PROP_NAME_START_ON_NEW_LINE = "StartOnNewLine";
    public static final String PROP_NAME_USE_PUSH_BUTTONS = "UsePushButtons";

    public RadioButtonFormElementBase(IFormItemContainer container) {
        super(container);
    }

    private boolean extraSpacing;

    public boolean isExtraSpacing() {
        return extraSpacing;
    }

    @ElementPropertySetter(xmlName = "extraSpacing")
    public void setExtraSpacing(boolean extraSpacing) {
        this.extraSpacing = extraSpacing;
    }

    /**
     * Null until set. The collection reference is stored as passed, so later changes the caller
     * makes to it are visible through getItemColours.
     */
    private Collection<String> itemColours;

    public Collection<String> getItemColours() {
        return itemColours;
    }

    @ElementPropertySetter(xmlName = "itemColours")
    public void setItemColours(Collection<String> itemColours) {
        this.itemColours = itemColours;
    }

    private boolean largeButtons;

    public boolean isLargeButtons() {
        return largeButtons;
    }

    @ElementPropertySetter(xmlName = "largeButtons")
    public void setLargeButtons(boolean largeButtons) {
        this.largeButtons = largeButtons;
    }

    /**
     * Defaults to 0 when not set from XML; this class passes it on without checking its range.
     */
    private int numberOfColumns;

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    @ElementPropertySetter(xmlName = "numberOfColumns")
    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    /**
     * Plain booleans default to false, so each flag is off unless the definition turns it on.
     */
    private boolean startOnNewLine;

    public boolean isStartOnNewLine() {
        return startOnNewLine;
    }

    @ElementPropertySetter(xmlName = "startOnNewLine")
    public void setStartOnNewLine(boolean startOnNewLine) {
        this.startOnNewLine = startOnNewLine;
    }

    private boolean usePushButtons;

    public boolean isUsingPushButtons() {
        return usePushButtons;
    }

    @ElementPropertySetter(xmlName = "usePushButtons")
    public void setUsingPushButtons(boolean usePushButtons) {
        this.usePushButtons = usePushButtons;
    }
}
