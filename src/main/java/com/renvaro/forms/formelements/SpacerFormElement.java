/*
 * Binds a spacer element, which only occupies rows of space, to a SpacerControl. setControl stores
 * the control, makes it visible, copies the current row count and asks it to lay itself out. show
 * and hide then delegate to the control. A later NumberOfRows change is pushed to the control on
 * the main thread, and the element never accepts focus.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.SpacerControl;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Spacer")
public class SpacerFormElement
    extends SpacerFormElementBase
{

    public SpacerFormElement(final Block block) {
        super(block.getContainer());
    }

    // --- Implemented Methods ---
    // ---------------------------
    private SpacerControl _spacerControl;

    @Override
    public Class<?> getControlType() {
        return SpacerControl.class;
    }

    @Override
    public IFormControl getControl() {
        return _spacerControl;
    }

    @Override
    public void setControl(final IFormControl control, final FontSize fontSize) {
        // A control of another type fails at the cast; the check below covers a null control.
        final SpacerControl spacerControl = (SpacerControl) control;
        if (spacerControl == null) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        _spacerControl = spacerControl;

        spacerControl.setVisible(true);
        spacerControl.setNumberOfRows(getNumberOfRows());
        // The layout update comes after the row count is set, so the layout reflects that count.
        spacerControl.updateLayout();
    }

    @Override
    public void clearControl() {
        _spacerControl = null;
    }

    @Override
    public void show() {
        checkControlExists();
        _spacerControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();
        _spacerControl.hide();
    }

    @Override
    protected void onElementPropertyChanged(final String propertyName) {
        // No runnable is posted when no control is attached.
        if ((_spacerControl != null) && propertyName.equals("NumberOfRows")) {
            // must run on the UI thread as we will manipulate the UI directly...
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again on the main thread because clearControl may have
                    // nulled it between posting and running.
                    final SpacerControl spacerControl = _spacerControl;
                    if (spacerControl != null) {
                        // getNumberOfRows is read when the runnable runs, so several quick changes
                        // all apply the latest value.
                        spacerControl.setNumberOfRows(getNumberOfRows());
                    }
                }
            });
        }
        super.onElementPropertyChanged(propertyName);
    }

    @Override
    public boolean canReceiveFocus() {
        // A spacer has nothing to edit, so it is excluded from focus.
        return false;
    }
}
