/*
 * Binds a signature element to its SignatureFormItem and a SignatureControl. The item arrives
 * through setItem and the control through setControl, which immediately calls prepareControl to
 * push the typeface, row counts and translated background text to the control. show then loads the
 * item's stored signature into the control and registers the item as the control's update
 * callback. ReadOnly and BackgroundText changes are forwarded to a live control on the main
 * thread. Data-container handling and validation are delegated to DataContainerUtils and
 * ValidationUtils helpers created for each element.
 */
package com.renvaro.forms.formelements;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.SignatureControl;
import com.renvaro.forms.formelements.utils.DataContainerUtils;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.Translator;
import com.renvaro.forms.formelements.utils.ValidationUtils;
import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

@FormElementType(name = "Signature")
public class SignatureFormElement
    extends SignatureFormElementBase
    implements IFormElementWithFormItem, IValuedFormElement
{
    private SignatureFormItem formItem;
    private SignatureControl signatureControl;
    private DataContainerUtils<SignatureFormElement> dcUtils;
    private ValidationUtils<SignatureFormElement> validationUtils;

    public SignatureFormElement(final Block block) {
        // Only the block's container is passed to the base; the block itself is not kept.
        super(block.getContainer());
        dcUtils = new DataContainerUtils<SignatureFormElement>();
        validationUtils = new ValidationUtils<SignatureFormElement>();
    }

    @Override
    public Class<?> getControlType() {
        return SignatureControl.class;
    }

    @Override
    public SignatureControl getControl() {
        return signatureControl;
    }

    @Override
    public void setControl(final IFormControl control, final FontSize fontSize) {
        // A null control also fails the instanceof test and ends in the exception, so a successful
        // call never leaves signatureControl null.
        if(control instanceof SignatureControl){
            signatureControl = (SignatureControl) control;
        }
        else{
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        // prepareControl dereferences signatureControl, so it must run after the assignment.
        prepareControl();
    }

    /** {@inheritDoc} */
    @Override
    public void prepareControl() {
        // createTypeface is called with null and ignores its argument here, returning a normal
        // sans-serif face. The fontSize given to setControl is not passed on, and subclasses may
        // override createTypeface.
        signatureControl.setTypeface(createTypeface(null));
        signatureControl.setNumberOfRows(getNumberOfRows());
        signatureControl.setLargeDisplayRowCount(getLargeDisplayRowCount());
        // The background text goes through Translator with the form definition, this element's id
        // and the key "Background Text", with the raw getBackgroundText value as the last
        // argument.
        signatureControl.setBackgroundText(Translator.translate(getFormDefinition(), getId(), "Background Text", getBackgroundText()));
        // The superclass preparation runs after the signature-specific settings.
        super.prepareControl();
    }

    protected Typeface createTypeface(final FontSize fontSize) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    @Override
    public void clearControl() {
        signatureControl = null;
    }

    @Override
    public void show() {
        checkControlExists();
        // show needs both a control from setControl and an item from setItem; formItem is
        // dereferenced here without a null check.
        signatureControl.setSignature(formItem.getSignature());
        // The form item itself is registered as the control's update callback, so the control
        // reports signature updates to the item rather than to this element.
        signatureControl.setUpdatedCallback(formItem);
        signatureControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();
        signatureControl.hide();
    }

    @Override
    public FormItem getItem() {
        return formItem;
    }

    @Override
    public void setItem(final FormItem formItem) {
        if(formItem instanceof SignatureFormItem){
            this.formItem = (SignatureFormItem)formItem;
        }
        else{
            throw new IllegalArgumentException("SignatureElement expects a signature form item");
        }
    }

    @Override
    public final void setFormDataContainer(final FormDataContainer formDataContainer) {
        // The helper receives this element along with the container. The method is final, so
        // subclasses cannot bypass the helper.
        dcUtils.setFormDataContainer(this, formDataContainer);
    }

    @Override
    public final void clearFormDataContainer() {
        dcUtils.clearFormDataContainer(this);
    }

    @Override
    public void validate(final Collection<FormElementValidationError> validationErrors) {
        validationUtils.validate(this, validationErrors);
    }

    @Override
    protected void onElementPropertyChanged(final String propertyName) {
        // The control is captured once in a local, so the posted runnables use that instance even
        // if clearControl later nulls the field.
        final SignatureControl control = getControl();
        if (control != null) {
            // Only ReadOnly and BackgroundText are pushed to a live control. Other names, such as
            // NumberOfRows, reach only the superclass.
            if ("ReadOnly".equals(propertyName)) {
                // must run on the UI thread as we will manipulate the UI directly...
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setReadOnly(isReadOnly());
                    }
                });
            } else if ("BackgroundText".equals(propertyName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        control.setBackgroundText(Translator.translate(getFormDefinition(), getId(), "Background Text", getBackgroundText()));
                    }
                });
            }
        }
        // The superclass hook runs for every property, whether or not a control is attached.
        super.onElementPropertyChanged(propertyName);
    }

    @Override
    public boolean isReadyForValidation() {
        // Validation applies only to a visible element whose control is editable; a read-only
        // element is skipped even when visible.
        return isVisible() && !isControlReadOnly();
    }

    @Override
    public final boolean isControlReadOnly() {
        // isItemValueFormulaDefined always returns false in this class, so this reduces to
        // isReadOnly.
        return this.isReadOnly() || isItemValueFormulaDefined();
    }

    @Override
    public String getCaption() {
        // The caption is the fixed text "Signature" and is not taken from any property.
        return "Signature";
    }

    @Override
    public final boolean isItemValueFormulaDefined() {
        return false;
    }

    @Override
    public void saveValue() {
    }
}
