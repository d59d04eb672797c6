package com.renvaro.forms.formelements.utils;

/**
 * Common property names used by classes deriving from {@link IFormElement}.
 */
public final class CommonPropertyNames {
    /**
     * The names of properties common to UI elements.
     */

    /**
     * The property name for the caption.
     */
    public static final String PROP_NAME_CAPTION = "Caption";

    /**
     * The property name for the caption width.
     */
    public static final String PROP_NAME_CAPTION_WIDTH = "CaptionWidth";

    /**
     * The property name for the visibility flag.
     */
    public static final String PROP_NAME_VISIBLE = "Visible";

    /**
     * Private constructor: the class only holds property-name constants and is never instantiated.
     */
    private CommonPropertyNames() {
    }
}
