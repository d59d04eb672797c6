/*
 * Adds two list-box row counts to a captioned form element, set through annotated setters by XML
 * name.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class ListBoxFormElementBase extends CaptionedFormElementBase {
    public static final String PROP_NAME_LARGE_DISPLAY_ROW_COUNT = "LargeDisplayRowCount";
    public static final String PROP_NAME_VISIBLE_ROW_COUNT = "VisibleRowCount";

    /**
     * Both counts start at zero.
     */
    private int largeDisplayRowCount;
    private int visibleRowCount;


    public  ListBoxFormElementBase(IFormItemContainer container) {
        super(container);
    }

    public int getLargeDisplayRowCount() {
        return largeDisplayRowCount;
    }

    @ElementPropertySetter(xmlName = "largeDisplayRowCount")
    public void setLargeDisplayRowCount(int largeDisplayRowCount) {
        // These setters only store the value and never call onElementPropertyChanged, so a new
        // value reports no property change.
        this.largeDisplayRowCount = largeDisplayRowCount;
    }

    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    @ElementPropertySetter(xmlName = "visibleRowCount")
    public void setVisibleRowCount(int visibleRowCount) {
        this.visibleRowCount = visibleRowCount;
    }
}
