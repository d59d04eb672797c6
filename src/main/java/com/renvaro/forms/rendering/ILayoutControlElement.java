/*
 * Implemented by layout elements that report which LayoutControlType they are.
 */
package com.renvaro.forms.rendering;

public interface ILayoutControlElement {
    LayoutControlType getLayoutType();
}
