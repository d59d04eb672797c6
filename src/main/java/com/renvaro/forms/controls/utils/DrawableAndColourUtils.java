package com.renvaro.forms.controls.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.renvaro.forms.utils.ColourConverter;

/**
 * Colours and backgrounds for the buttons and views of the form controls.
 */
public class DrawableAndColourUtils {

    private DrawableAndColourUtils() {
    }

    /**
     * Fills the button's background with the named colour and gives its text the contrasting black
     * or white. A null colour leaves the button as it is.
     */
    public static void setBackgroundOnButton(Context context, Button button, String colourName) {
        if (colourName == null) {
            return;
        }
        button.setBackgroundColor(ColourConverter.getColour(context, colourName));
        button.setTextColor(ColourConverter.getContrastingColour(context, colourName));
    }

    public static void setBackgroundOnView(Context context, View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
