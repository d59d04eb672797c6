/*
 * Label element that ties the properties from LabelFormElementBase to one attached LabelControl.
 * setControl stores the control and pushes every current property into it. After that, property
 * changes are forwarded to the control on the main looper. clearControl detaches the control, so
 * later changes only reach the base class. The element never accepts focus.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Label")
public class LabelElement extends LabelFormElementBase implements IFormElement {
    private LabelControl labelControl;
    private FontSize fontSize;

    public LabelElement(Block block) {
        super(block.getContainer());
    }

    @Override
	public Class<?> getControlType() {
        return LabelControl.class;
    }

    @Override
    public LabelControl getControl() {
        return labelControl;
    }

    @Override
    public void setControl(IFormControl _control, FontSize fontSize) {
        // A null control also fails this check, so it is rejected with the same exception.
        if (! (_control instanceof LabelControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        labelControl = (LabelControl) _control;
        this.fontSize = fontSize;
        // The control must be stored first, because the base prepareControl reads it back through
        // getControl.
        prepareControl();
    }

    @Override
    public void clearControl() {
        labelControl = null;
    }

    @Override
    public void show() {
        checkControlExists();
        labelControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();
        labelControl.hide();
    }

    @Override
    public void onElementPropertyChanged(String propertyName) {
        // With no control attached nothing is posted here, but the change is still passed on
        // below.
        if (labelControl != null) {
            final LabelControl control = labelControl;
            if (propertyName.equals(PROP_NAME_ITALIC)) {

                // Each update is posted to the main looper so it can be called from any thread.
                // The runnable uses the control that was attached when it was posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setItalic(isItalic());
                    }
                });

            } else if (propertyName.equals(PROP_NAME_UNDERLINE)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setUnderline(isUnderline());
                    }
                });
            } else if (propertyName.equals(PROP_NAME_COLOUR)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        control.setForeColor(getColour());
                    }
                });
            } else if (propertyName.equals(PROP_NAME_NAVIG_URL)) {
                // Only this class forwards the navigate URL; the base class handles typeface,
                // caption and colour.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setNavigateUrl(getNavigateUrl());
                    }
                });
            }
        }
        // This runs after the posts above are queued. Any typeface, caption or colour updates the
        // base class posts therefore run after them on the main looper.
        super.onElementPropertyChanged(propertyName);
    }

    /**
     * @return Whether this element can receive focus
     */
    @Override
    public boolean canReceiveFocus() {
        return false;
    }
}
