/*
 * A button element that sends the task event described by its event form item. show enables the
 * button only when the element is enabled and the item may still be sent, and registers this
 * element as the click listener. A click stamps the item with the current time and sends the
 * message with the item's form data as XML. A successful send of a single-use item disables the
 * button. Data container binding and validation are handed to helper objects.
 */
package com.renvaro.forms.formelements;

import android.content.Context;

import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.IButtonControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlButtonClickedListener;
import com.renvaro.forms.formelements.utils.DataContainerUtils;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.ValidationUtils;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.EventFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.taskqueue.TaskDataFormat;

import java.util.Collection;

import org.joda.time.DateTime;

@FormElementType(name = "EventButton")
public class EventButtonElement extends ButtonFormElementBase
        implements IFormElementWithFormItem, IValuedFormElement, IElementWithValidation, FormControlButtonClickedListener {

    private ButtonControl _buttonControl;
    /**
     * Set by setItem; show and every click read it, so it must be set before show.
     */
    private EventFormItem formItem;
    /**
     * Helpers that carry out data container binding and validation on this element's behalf.
     */
    private DataContainerUtils<EventButtonElement> dcUtils = new DataContainerUtils<EventButtonElement>();
    private ValidationUtils<EventButtonElement> validationUtils = new ValidationUtils<EventButtonElement>();

    public EventButtonElement(Block block) {
        super(block.getContainer());
    }

    public Class<?> getControlType() {
        return ButtonControl.class;
    }

    public ButtonControl getControl() {
        return this._buttonControl;
    }

    /**
     * Any control that is not a ButtonControl is rejected; alignment is applied right away through
     * prepareControl.
     */
    public void setControl(IFormControl control, FontSize fontSize) {
        if (!(control instanceof ButtonControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        this._buttonControl = (ButtonControl) control;
        this.prepareControl();
    }

    /**
     * Removes this element as click listener before dropping the control, so later clicks no
     * longer reach it.
     */
    public void clearControl() {
        this._buttonControl.removeButtonClickedListener(this);
        this._buttonControl = null;
    }

    public void show() {
        checkControlExists();

        // The button shows as disabled when the element is disabled, or when a single-use item has
        // already been sent.
        this._buttonControl.setEnabled(isEnabled() && this.canButtonBeClicked());
        this._buttonControl.setColour(getColour());
        this._buttonControl.addButtonClickedListener(this);
        this._buttonControl.show();
    }

    public void hide() {
        checkControlExists();
        this._buttonControl.hide();
    }

    public void saveValue() {
        // No implementation
    }

    public FormItem getItem() {
        return formItem;
    }

    public void setItem(FormItem item) {
        if (!(item instanceof EventFormItem)) {
            throw new IllegalArgumentException("EventButtonElement expects an event form item");
        }
        this.formItem = (EventFormItem) item;
    }

    @Override
    public final void setFormDataContainer(FormDataContainer container) {
        this.dcUtils.setFormDataContainer(this, container);
    }

    @Override
    public final void clearFormDataContainer() {
        this.dcUtils.clearFormDataContainer(this);
    }

    public void validate(Collection<FormElementValidationError> validationErrors) {
        this.validationUtils.validate(this, validationErrors);
    }

    public void onFormControlButtonClicked(IButtonControl control, Context context) {
        // The check is repeated on each click, so a sent single-use item sends nothing even if its
        // button was still enabled.
        if (this.canButtonBeClicked()) {
            // The same timestamp is stored on the item and sent with the event. It is recorded
            // before sending, and a failed send puts back the time before it.
            DateTime previousSentAt = this.formItem.getSentAt();
            DateTime sentAt = DateTime.now();
            this.formItem.setSentAt(sentAt);
            try {
                TaskEventManager.Instance.sendEvent(this.formItem.getMessageName(),
                        this.formItem.getDataContainer().getTask(), this.formItem.getFormData(),
                        TaskDataFormat.Xml, sentAt);
                // Only a successful send disables a single-use button; after a failure the button
                // stays clickable.
                if (this.formItem.isSingleUse()) {
                    this._buttonControl.setEnabled(false);
                }
            } catch (Exception e) {
                this.formItem.setSentAt(previousSentAt);
                // The exception's message is shown in an OK error dialog on the context passed
                // with the click.
                String title = DialogUtils.getErrorTitle(context);
                DialogUtils.showOKDialog(context, e.getMessage(), title, DialogUtils.DialogIcon.Error);
            }
        }
    }

    /**
     * True when the item is not single use, or when it is single use but not yet sent.
     */
    private boolean canButtonBeClicked() {
        return !this.formItem.isSingleUse() || !this.formItem.isSent();
    }

    @Override
    public boolean isReadyForValidation() {
        // Validation applies only while the element is enabled.
        return this.isEnabled();
    }

    @Override
    public void prepareControl() {
         // Alignment is set before the base class prepares the control. This needs the control to
         // be present, which setControl ensures by storing it first.
         getControl().setAlignment(getAlignment());
        super.prepareControl();
    }
}
