package com.renvaro.forms.rendering;

/**
 * The type of an LayoutControlElement
 */
public enum LayoutControlType {
    /**
     * Indicates a page break
     */
    PageBreak,
    /**
     * Indicates a column break
     */
    ColumnBreak,
    /**
     * Indicates a hidden control
     */
    Hidden
}
