/*
 * Checks a branch form item: a mandatory branch that is not complete yields an error naming the
 * branch, and every other case passes with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.BranchFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Branch form item validator
 */
public class BranchValidator implements IFormItemValidator {
    private BranchFormItem _formItem;

    public BranchValidator(BranchFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        // The cast throws ClassCastException if a form item of another type is passed.
        _formItem = (BranchFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        if (_formItem.isMandatory() && _formItem.isComplete() == false) {
            return new ValidationError(String.format("Branch %1$s has not been completed", _formItem.getBranchName()));
        }

        return null;
    }
}
