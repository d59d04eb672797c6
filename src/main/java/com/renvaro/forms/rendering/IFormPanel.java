/*
 * Surface a form is laid out on, reporting its size, density and column limit, and accepting added
 * or removed controls.
 */
package com.renvaro.forms.rendering;

import com.renvaro.forms.controls.IFormControl;

public interface IFormPanel {
    float getHorizontalDpi();

    int getHeight();

    int getWidth();

    void addControl(IFormControl control);

    void removeControl(IFormControl control);

    int getMaximumNumberOfColumns();
}
