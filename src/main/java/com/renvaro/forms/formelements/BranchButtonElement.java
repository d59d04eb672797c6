/*
 * Button element that carries a target branch name and binds to a BranchButtonControl and a
 * BranchFormItem. setControl stores the control and runs prepareControl, which sets the branch
 * name before the shared button setup. show registers this element as a property listener on the
 * form item, and clearControl unregisters it. No value is stored, because saveValue is empty.
 * Validation and data-container handling go to helper utilities, and validation runs only while
 * the button is enabled.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.BranchButtonControl;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.formelements.utils.DataContainerUtils;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.ValidationUtils;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.BranchFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

@FormElementType(name = "BranchButton")
public class BranchButtonElement extends BranchButtonFormElementBase implements
                                                                     IFormElementWithFormItem,
                                                                     IValuedFormElement,
                                                                     PropertyChangedListener,
                                                                     IElementWithValidation {
    private BranchButtonControl buttonControl;
    private BranchFormItem formItem;
    private DataContainerUtils<BranchButtonElement> dcUtils = new DataContainerUtils<>();
    private ValidationUtils<BranchButtonElement> validationUtils = new ValidationUtils<>();

    public BranchButtonElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType() {
        return BranchButtonControl.class;
    }

    @Override
    public ButtonControl getControl() {
        return buttonControl;
    }

    @Override
    public void setControl(IFormControl control, FontSize fontSize) {
        BranchButtonControl branchButtonControl = (BranchButtonControl) control;

        if (branchButtonControl == null) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        buttonControl = branchButtonControl;
        prepareControl();
    }

    @Override
    public void prepareControl() {
        // The branch name is pushed first; the super call then applies width, typeface, caption,
        // sizing, colour, enabled state and finally visibility.
        buttonControl.setBranchName(getTargetBranchName());

        super.prepareControl();
    }

    @Override
    public void clearControl() {
        // Requires setItem to have run. It drops the listener added in show and nulls the control,
        // so later element property changes return early instead of touching the old control.
        formItem.unregisterPropertyChangedListener(this);
        buttonControl = null;
    }

    @Override
    public void show() {
        checkControlExists();

        // The listener is added on show, not in setItem, so form item changes are heard only while
        // the element is shown.
        formItem.registerPropertyChangedListener(this);
        buttonControl.show();
    }

    @Override
    public void hide() {
        checkControlExists();

        buttonControl.hide();
    }

    @Override
    protected void onFormItemPropertyChanged(String propertyName) {
    }

    @Override
    public FormItem getItem() {
        return formItem;
    }

    @Override
    public void setItem(FormItem value) {
        // instanceof is false for null, so a null item is also rejected with
        // IllegalArgumentException.
        if (!(value instanceof BranchFormItem)) {
            throw new IllegalArgumentException("BranchButtonElement expects a branch form item");
        }

        BranchFormItem newItem = (BranchFormItem) value;

        formItem = newItem;
    }

    @Override
    public final void setFormDataContainer(FormDataContainer formDataContainer) {
        this.dcUtils.setFormDataContainer(this, formDataContainer);
    }

    @Override
    public final void clearFormDataContainer() {
        this.dcUtils.clearFormDataContainer(this);
    }

    @Override
    public void saveValue() {
    }

    @Override
    public void validate(Collection<FormElementValidationError> errors) {
        this.validationUtils.validate(this, errors);
    }

    @Override
    public boolean isReadyForValidation() {
        // Only validate if we're not disabled.
        return isEnabled();
    }
}
