/*
 * Data grid element that binds one group form item to a GroupDataGridControl. setItem must supply
 * a GroupFormItem before setControl, which copies that item and the grid settings from the base
 * class into the control. Later property changes reach an attached control through
 * onElementPropertyChanged. setFormDataContainer swaps in the item of the same name from a runtime
 * data container, and clearFormDataContainer restores the one from the element's own container.
 * clearControl detaches the control.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.GroupDataGridControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

@FormElementType(name= "Data Grid")
public class GroupDataGridElement extends GroupDataGridFormElementBase implements IFormElementWithFormItem, IValuedFormElement, IGroupElement{
    private GroupDataGridControl groupControl;
    private GroupFormItem formItem;

    public GroupDataGridElement(Block block) {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType()
    {
        return GroupDataGridControl.class;
    }

    @Override
    public IFormControl getControl() {
        return groupControl;
    }

    @Override
    public void setControl(IFormControl value, FontSize baseFontSize) {
        // Only a GroupDataGridControl is accepted; a null value also fails the instanceof test and
        // throws.
        if ((value instanceof GroupDataGridControl )== false) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        groupControl = (GroupDataGridControl)value;

        groupControl.setId(getId());
        groupControl.setFormItem(formItem);
        groupControl.setDisplayColumns(getDisplayColumns());
        groupControl.setShowAddButton(isShowAdd());
        groupControl.setShowEditButton(isShowEdit());
        groupControl.setShowRemoveButton(isShowRemove());
        groupControl.setVisibleRowCount(getVisibleRowCount());
        // The item delimiter is fixed to a comma rather than taken from any element property.
        groupControl.setItemDelimiter(',');
        groupControl.setIsFilteringEnabled(isFilteringEnabled());
        groupControl.setFilterFormItemName(getFilterFormItemName());
        groupControl.setFilterValue(getFilterValue());
        prepareControl();
    }

    @Override
    public void clearControl() {
        // Requires an attached control, so a second call in a row meets a null reference.
        groupControl.clearFormItem();
        groupControl = null;
    }

    public void show()
    {
        checkControlExists();
        groupControl.show();
    }

    public void hide() {
        checkControlExists();
        groupControl.hide();
    }

    @Override
    public boolean canReceiveFocus() {
        // Focus needs both an attached control and visibility; a hidden grid, or one with no
        // control, never takes focus.
        return groupControl != null && isVisible();
    }

    public FormItem getItem()
    {
        return formItem;
    }

    public void setItem(FormItem item)
    {
        // A null item fails instanceof too, so it throws like any non-group item.
        if (item instanceof GroupFormItem){
            this.formItem = (GroupFormItem)item;
        }
        else{
            throw new IllegalArgumentException ("GroupElement expects a group form item");
        }
    }

    public final void setFormDataContainer(FormDataContainer formData)
    {
        // Looks up by the current item's name, so an item must already be set. If the data
        // container has no item of that name, setItem receives null and throws.
        setItem(formData.findFormItem(getItem().getName()));
    }

    public final void clearFormDataContainer()
    {
        setItem(getContainer().findFormItem(getItem().getName()));
    }

    @Override
    public void validate(Collection<FormElementValidationError> errors)
    {
        // Hidden grids are not validated, and a visible one adds at most one error, tagged with
        // the item's name and this element.
        if (isVisible())
        {
            ValidationError validationError = formItem.validate();
            if (validationError!=null) {
                errors.add(new FormElementValidationError(validationError, formItem.getName(), this));
            }
        }
    }

    @Override
    public void saveValue() {

    }

    protected void onElementPropertyChanged(String propertyName)
    {

        // While no control is attached, changes only reach the superclass handler; setControl
        // copies the current values when a control arrives. The show flags are applied at once on
        // the calling thread, and the three filter settings are posted to the main looper. Other
        // properties are not pushed to the control here.
        if (groupControl != null) {

            if (propertyName.equals(PROPERTY_NAME_SHOW_ADD)) {
                groupControl.setShowAddButton(isShowAdd());
            } else if (propertyName.equals(PROPERTY_NAME_SHOW_EDIT)) {
                groupControl.setShowEditButton(isShowEdit());
            } else if (propertyName.equals(PROPERTY_NAME_SHOW_REMOVE)) {
                groupControl.setShowRemoveButton(isShowRemove());
            } else if (propertyName.equals(PROPERTY_NAME_IS_FILTERING_ENABLED)) {
                // Applied on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted task because clearControl may set the
                        // control to null before the task runs.
                        if (groupControl != null) {
                            groupControl.setIsFilteringEnabled(isFilteringEnabled());
                        }
                    }
                });

            } else if (propertyName.equals(PROPERTY_NAME_FILTER_FORM_ITEM_NAME)) {
                // Applied on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (groupControl != null) {
                            groupControl.setFilterFormItemName(getFilterFormItemName());
                        }
                    }
                });

            } else if (propertyName.equals(PROPERTY_NAME_FILTER_VALUE)) {
                // Applied on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (groupControl != null) {
                            groupControl.setFilterValue(getFilterValue());
                        }
                    }
                });

            }
        }
        super.onElementPropertyChanged(propertyName);
    }
}
