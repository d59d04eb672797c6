/*
 * Base for form elements that drive a UI control. Subclasses supply the control and its type, and
 * this class applies the shared read-only and visibility state to it and routes focus to it. It
 * also moves property changes onto the Android main thread. Property change events from the form
 * item are reposted to the main looper and passed to onFormItemPropertyChanged. Element property
 * changes go through onElementPropertyChanged, where this class acts only on "Visible".
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.structure.IFormItemContainer;

import java.beans.PropertyChangeEvent;

public abstract class BaseFormElement extends FormElementDataObject implements IFormElement {
    protected BaseFormElement(IFormItemContainer container) {
        super(container);
    }

    /**
     * Throws when no control is attached; focus and isFocused call it only after canReceiveFocus
     * has returned true.
     */
    protected void checkControlExists() {
        if (getControl() == null) {
            throw new IllegalStateException("Control for form element " + getControlType() + " has not been set");
        }
    }

    @Override
    public abstract Class<?> getControlType();

    @Override
    public abstract IFormControl getControl();

    /**
     * Only the property name is captured, and the handler is posted to the main looper, so
     * onFormItemPropertyChanged runs on the UI thread after this method returns, whatever thread
     * fired the event.
     */
    public final void onPropertyChanged(PropertyChangeEvent propertyChangeEvent) {
        final String propName = propertyChangeEvent.getPropertyName();

        // Ensure that the property changed is run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFormItemPropertyChanged(propName);
            }
        });
    }

    /**
     * Defaults to false, so focus and isFocused do nothing unless a subclass allows focus.
     */
    @Override
    public boolean canReceiveFocus() {
        return false;
    }

    @Override
    public final void focus() {
        if (canReceiveFocus()) {
            checkControlExists();
            // Only FormControl instances can take focus; any other IFormControl is skipped without
            // error.
            if (getControl() instanceof FormControl) {
                ((FormControl) getControl()).focus();
            }
        }
    }

    @Override
    public final boolean isFocused() {
        if (canReceiveFocus()) {
            checkControlExists();
            if (getControl() instanceof FormControl) {
                return ((FormControl) getControl()).hasFocus();
            }
        }

        return false;
    }

    /**
     * Requires a control to be attached. Read-only is applied only to interactive elements, and
     * elements without visibility support are always shown.
     */
    public void prepareControl() {
        final IFormControl control = getControl();
        if (this instanceof IInteractiveElement) {
            control.setReadOnly(((IInteractiveElement) this).isControlReadOnly());
        }
        if (this instanceof IElementWithVisibility) {
            control.setVisible(((IElementWithVisibility) this).isVisible());
        } else {
            control.setVisible(true);
        }
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {
        final IFormControl control = getControl();

        // Changes made before a control is attached are dropped; the setControl methods shown call
        // prepareControl, which applies the current state once the control arrives.
        if (control == null) {
            return;
        }

        if (this instanceof IElementWithVisibility) {
            final IElementWithVisibility visibleElement = (IElementWithVisibility) this;
            if ("Visible".equals(propertyName)) {

                // Ensure that the property changed is run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setVisible(visibleElement.isVisible());
                    }
                });
            }
        }
    }
}
