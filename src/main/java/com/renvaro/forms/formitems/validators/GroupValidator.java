/*
 * Checks a group form item in two steps: a mandatory group must contain at least one item group,
 * and a group requiring a selection must have at least one selected item group. The first failing
 * step returns its error; otherwise the result is null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.structure.ValidationError;

/**
 * Group from item validator
 */
public class GroupValidator implements IFormItemValidator {
    private GroupFormItem _formItem;

    public GroupValidator(GroupFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        _formItem = (GroupFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        if (_formItem.isMandatory() && _formItem.getItemGroupCount() == 0) {
            return new ValidationError("Group must contain at least one item");
        }

        // This step runs regardless of the mandatory flag; an optional group with no item groups
        // but a required selection fails here with "Group must have an item selected".
        if (_formItem.isMandatorySelection()) {
            boolean matchFound = false;
            // Stops at the first selected group, since one is enough.
            for (FormItemGroup itemGroup : _formItem.getItemGroups()) {
                if (itemGroup.isSelected()) {
                    matchFound = true;
                    break;
                }
            }

            if (!matchFound) {
                return new ValidationError("Group must have an item selected");
            }
        }

        return null;
    }
}
