/*
 * Adapts an Android LinearLayout to IFormPanel. Controls are added and removed through their root
 * views, the size is the width and height given at construction rather than measured from the
 * layout, and only one column is offered.
 */
package com.renvaro.forms.rendering;

import android.widget.LinearLayout;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;

public class FormPanel implements IFormPanel {
    private LinearLayout _linearLayout;
    private int _width;
    private int _height;

    /**
     * The layout is kept and used for every add and remove; width and height are fixed here.
     */
    public FormPanel(LinearLayout linearLayout, int width, int height) {
        _linearLayout = linearLayout;
        _width = width;
        _height = height;
    }

    @Override
    public float getHorizontalDpi() {
        // Reads the screen's horizontal density from the layout's display metrics.
        return _linearLayout.getResources().getDisplayMetrics().xdpi;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public int getWidth() {
        return _width;
    }

    @Override
    public void addControl(IFormControl control) {
        // The control must be a FormControl, otherwise the cast throws ClassCastException.
        _linearLayout.addView(((FormControl) control).getRootView());
    }

    @Override
    public void removeControl(IFormControl control) {
        _linearLayout.removeView(((FormControl) control).getRootView());
    }

    @Override
    public int getMaximumNumberOfColumns() {
        // Fixed at one, so layouts on this panel stack controls vertically.
        return 1;
    }
}
