/*
 * Holds the state shared by doorstep schedule picker elements: the doorstep file name, group name,
 * group item prefix and caption set from the form definition, plus the group form item the element
 * reads and writes. Each setter stores a changed value and reports it through
 * onElementPropertyChanged under a property name, which subclasses use to update their control.
 * The group item is looked up by group name whenever a data container is set or cleared.
 * Validation is delegated to that item.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.ValidationError;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

public abstract class DoorstepSchedulePickerFormElementBase extends BaseFormElement
        implements IValuedFormElement, IElementWithVisibility {
  /**
   * Property names passed to onElementPropertyChanged; the caption uses the literal "Caption"
   * instead.
   */
  public static final String DoorStepFileNamePropertyName = "DoorStepFileName";
  public static final String GroupPropertyName = "Group";
  public static final String GroupItemPrefixPropertyName = "GroupItemPrefix";

  private String doorStepFileName;
  private String groupItemPrefix;
  private String groupName;
  private GroupFormItem groupFormItem;

  private String caption;

  protected GroupFormItem getGroupFormItem() {
    return this.groupFormItem;
  }

  @ElementPropertySetter(xmlName = "doorStepFileName")
  public void setDoorStepFileName(String value) {
    // Equal values, including two nulls, are ignored, so no change is reported; every setter below
    // follows the same rule.
    if (!NullSafeComparison.isEqual(value, this.doorStepFileName)) {
      this.doorStepFileName = value;
      onElementPropertyChanged(DoorstepSchedulePickerFormElementBase.DoorStepFileNamePropertyName);
    }
  }

  public String getDoorstepFilename() {
    return this.doorStepFileName;
  }

  @ElementPropertySetter(xmlName = "group")
  public void setGroup(String group) {
    if (!NullSafeComparison.isEqual(group, this.groupName)) {
      this.groupName = group;
      onElementPropertyChanged(DoorstepSchedulePickerFormElementBase.GroupPropertyName);
    }
  }

  public String getGroup() {
    return this.groupName;
  }

  @ElementPropertySetter(xmlName = "groupItemPrefix")
  public void setGroupItemPrefix(String prefix) {
    if (!NullSafeComparison.isEqual(prefix, this.groupItemPrefix)) {
      this.groupItemPrefix = prefix;
      onElementPropertyChanged(DoorstepSchedulePickerFormElementBase.GroupItemPrefixPropertyName);
    }
  }

  public String getGroupItemPrefix() {
    return this.groupItemPrefix;
  }

  public DoorstepSchedulePickerFormElementBase(IFormItemContainer container) {
    super(container);
  }

  /**
   * A null container is treated as a call to clear it. Otherwise the group item is found by group
   * name in the container, so setGroup must have run first.
   */
  @Override
  public void setFormDataContainer(FormDataContainer container) {
    if (container == null) {
      this.clearFormDataContainer();
    } else {
      this.formContainer = container;
      // Whatever item is found under the group name is cast to GroupFormItem, so it must be one.
      this.groupFormItem = (GroupFormItem)container.findFormItem(this.groupName);
      this.onUnderlyingFormItemChange();
    }
  }

  protected abstract void onUnderlyingFormItemChange();

  private FormDataContainer formContainer = null;

  @Override
  public void clearFormDataContainer() {
    this.formContainer = null;
    // Without a data container, the group item is looked up in the element's own container
    // instead, and subclasses are then notified.
    this.groupFormItem = (GroupFormItem)this.getContainer().findFormItem(this.groupName);
    this.onUnderlyingFormItemChange();
  }

  @Override
  public void validate(Collection<FormElementValidationError> validationErrors) {
    FormItem formItem = this.groupFormItem;
    ValidationError error = formItem.validate();
    if (error != null) {
      final FormElementValidationError fEError = new FormElementValidationError(
              error, this.getCaption(), this);
      validationErrors.add(fEError);
    }
  }

  public String getCaption() {
    return this.caption;
  }

  @ElementPropertySetter(xmlName = "caption")
  public void setCaption(String caption) {
    if (!NullSafeComparison.isEqual(caption, this.caption)) {
      this.caption = caption;
      this.onElementPropertyChanged("Caption");
    }
  }

  @Override
  public boolean isVisible() {
    return true;
  }

}
