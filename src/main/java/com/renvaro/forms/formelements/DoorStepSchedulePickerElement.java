/*
 * Binds a doorstep schedule picker control to a group form item. setControl stores the control and
 * pushes the caption, file name, group prefix and group name into it. show registers this element
 * as the value listener and loads the first stored item group into the control. When the user
 * picks a schedule, the group item is emptied and rebuilt with one item group that holds the
 * schedule's levels, location, image files, flags and details, each found by its optionally
 * prefixed name. Property changes made while a control is attached are forwarded to that control.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.business.forms.datasources.DoorstepScheduleItem;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.controls.DoorstepControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formelements.utils.Translator;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "DoorStepSchedulePicker")
public class DoorStepSchedulePickerElement extends DoorstepSchedulePickerFormElementBase
        implements PropertyChangedListener, FormControlValueChangedListener {
  /**
   * Flags are written into string form items as the text "true" or "false".
   */
  private static final String BOOL_FALSE = "false";
  private static final String BOOL_TRUE = "true";
  private DoorstepControl doorstepControl;
  private FontSize fontSize;

  /**
   * Only the block's container is passed to the base class; the block itself is not kept.
   */
  public DoorStepSchedulePickerElement(Block block) {
    super(block.getContainer());
  }

  public Class<?> getControlType() {
    return DoorstepControl.class;
  }

  public DoorstepControl getControl() {
    return this.doorstepControl;
  }

  /**
   * Any control that is not a DoorstepControl is rejected. The field must be set before
   * prepareControl runs, because prepareControl writes straight to the control.
   */
  public void setControl(IFormControl control, FontSize fontSize2) {
    if (!(control instanceof DoorstepControl)) {
      throw new IllegalArgumentException("The control is not of the expected type");
    }
    this.doorstepControl = (DoorstepControl) control;
    this.fontSize = fontSize2;
    prepareControl();
  }

  public void prepareControl() {
    // The control gets the caption returned by Translator for this element's form definition and
    // id, not the raw stored caption.
    this.doorstepControl.setCaption(Translator.translate(getFormDefinition(), getId(), "Caption", getCaption()));
    this.doorstepControl.setDoorstepFilename(getDoorstepFilename());
    this.doorstepControl.setGroupItemPrefix(getGroupItemPrefix());
    this.doorstepControl.setGroupName(getGroup());
    // The base class preparation runs after this element's own settings have been applied.
    super.prepareControl();
  }

  /**
   * Only drops the reference; while it is null, onElementPropertyChanged skips every control
   * update.
   */
  public void clearControl() {
    this.doorstepControl = null;
  }

  public void saveValue() {
    // Does nothing
  }

  public void setVisible(boolean visible) {
    // Does nothing
  }

  public boolean isVisible() {
    // Always visible
    return true;
  }

  /**
   * show and hide form a pair: show adds this element as value listener and hide removes it, so
   * picks are written back only while the control is shown.
   */
  public void show() {
    checkControlExists();
    this.doorstepControl.addValueChangedListener(this);
    updateControlWithCurrentValue();
    this.doorstepControl.show();
  }

  public void hide() {
    checkControlExists();
    this.doorstepControl.removeValueChangedListener(this);
    this.doorstepControl.hide();
  }

  @Override
  protected void onElementPropertyChanged(String propertyName) {
    // Changes reach the control only while one is attached; the base class is notified afterwards
    // in every case.
    if (this.doorstepControl != null) {
      if (DoorstepSchedulePickerFormElementBase.DoorStepFileNamePropertyName.equals(propertyName)) {
        this.doorstepControl.setDoorstepFilename(getDoorstepFilename());
      } else if (DoorstepSchedulePickerFormElementBase.GroupItemPrefixPropertyName.equals(propertyName)) {
        this.doorstepControl.setGroupItemPrefix(getGroupItemPrefix());
      } else if (DoorstepSchedulePickerFormElementBase.GroupPropertyName.equals(propertyName)) {
        this.doorstepControl.setGroupName(getGroup());
      } else if ("Caption".equals(propertyName)) {
        // The caption update is posted to the main looper's thread. The control field is read
        // again inside the Runnable, so a control cleared before the Runnable runs is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          public void run() {
            DoorstepControl control = DoorStepSchedulePickerElement.this.doorstepControl;
            if (control != null) {
              control.setCaption(Translator.translate(getFormDefinition(), getId(), "Caption", getCaption()));
            }
          }
        });
      }
    }
    super.onElementPropertyChanged(propertyName);
  }

  protected void onUnderlyingFormItemChange() {
    // Not used
  }

  /**
   * Every value change reads the control's selected schedule and location and rewrites the group
   * item from them.
   */
  public void onFormControlValueChanged(FormControl control) {
    updateGroupItemWithSelection(getControl().getSelectedSchedule(), getControl().getSelectedLocation());
  }

  /**
   * The group item ends with at most one item group: all groups are removed first, and a new one
   * is added only when a schedule is selected. A null schedule therefore leaves the group item
   * empty.
   */
  private void updateGroupItemWithSelection(DoorstepScheduleItem scheduleItem, String Location) {
    GroupFormItem groupItem = getGroupFormItem();
    groupItem.removeAllItemGroups();
    if (scheduleItem != null) {
      // The new group comes from createItemGroup and is added to the group item only after all its
      // fields are filled.
      FormItemGroup itemGroup = groupItem.createItemGroup();
      String groupPrefix = super.getGroupItemPrefix();

      // deepestLevel limits which levels are copied. With deepestLevel 3, Level1 to Level3 are
      // set, and Level4 and Level5 keep whatever createItemGroup gave them.
      int deepestLevel = scheduleItem.getDeepestLevel();

      // Each item is found by its name, prefixed when a prefix is set: prefix "Rep" turns "Level1"
      // into "Rep_Level1".
      StringFormItem level1 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level1", groupPrefix));
      StringFormItem level2 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level2", groupPrefix));
      StringFormItem level3 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level3", groupPrefix));
      StringFormItem level4 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level4", groupPrefix));
      StringFormItem level5 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level5", groupPrefix));

      StringFormItem location = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Location", groupPrefix));

      StringFormItem level1Image = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level1ImageFile", groupPrefix));
      StringFormItem level2Image = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level2ImageFile", groupPrefix));
      StringFormItem level3Image = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level3ImageFile", groupPrefix));
      StringFormItem level4Image = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level4ImageFile", groupPrefix));
      StringFormItem level5Image = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level5ImageFile", groupPrefix));

      StringFormItem raiseRepair = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("RaiseRepair", groupPrefix));
      StringFormItem raiseInspection =
              (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("RaiseInspection", groupPrefix));
      StringFormItem raiseEnquiry = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("RaiseEnquiry", groupPrefix));
      StringFormItem trade = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Trade", groupPrefix));
      StringFormItem sor = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("SOR", groupPrefix));
      StringFormItem smv = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("SMV", groupPrefix));
      StringFormItem description =
              (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Description", groupPrefix));
      StringFormItem contract = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Contract", groupPrefix));
      StringFormItem priority = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Priority", groupPrefix));
      StringFormItem locationRequired =
              (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("LocationRequired", groupPrefix));

      StringFormItem locationDataList =
              (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("LocationDataList", groupPrefix));

      // Level and location items may be absent from the group; the null checks skip them.
      if (level1 != null && deepestLevel >= 1)
        level1.setValue(scheduleItem.getLevel1());
      if (level2 != null && deepestLevel >= 2)
        level2.setValue(scheduleItem.getLevel2());
      if (level3 != null && deepestLevel >= 3)
        level3.setValue(scheduleItem.getLevel3());
      if (level4 != null && deepestLevel >= 4)
        level4.setValue(scheduleItem.getLevel4());
      if (level5 != null && deepestLevel >= 5)
        level5.setValue(scheduleItem.getLevel5());
      // A null location leaves the location item untouched.
      if (location != null && Location != null)
        location.setValue(Location);

      // Unlike the level items, the image, flag and detail items are required. Each must exist in
      // the group under its prefixed name, because these lookups are not null-checked.
      level1Image.setValue(scheduleItem.getLevel1Image());
      level2Image.setValue(scheduleItem.getLevel2Image());
      level3Image.setValue(scheduleItem.getLevel3Image());
      level4Image.setValue(scheduleItem.getLevel4Image());
      level5Image.setValue(scheduleItem.getLevel5Image());

      // Each boolean becomes the text "true" or "false".
      raiseRepair.setValue(scheduleItem.isRaiseRepair() ? BOOL_TRUE : BOOL_FALSE);
      raiseEnquiry.setValue(scheduleItem.isRaiseEnquiry() ? BOOL_TRUE : BOOL_FALSE);
      raiseInspection.setValue(scheduleItem.isRaiseInspection() ? BOOL_TRUE : BOOL_FALSE);
      trade.setValue(scheduleItem.getTrade());
      sor.setValue(scheduleItem.getSor());
      smv.setValue(scheduleItem.getSmv());
      description.setValue(scheduleItem.getDescription());
      contract.setValue(scheduleItem.getContract());
      priority.setValue(scheduleItem.getPriority());
      locationRequired.setValue(!scheduleItem.isLocationRequired() ? BOOL_FALSE : BOOL_TRUE);
      locationDataList.setValue(scheduleItem.getLocationDataList());

      groupItem.add(itemGroup);
    }
  }

  /**
   * Loads the control from the first item group only, and clears the control when there are no
   * item groups. The control receives the form items themselves, not their values.
   */
  private void updateControlWithCurrentValue() {
    DoorstepControl control = getControl();
    GroupFormItem groupItem = getGroupFormItem();
    if (groupItem.getItemGroupCount() == 0) {
      control.clearValue();
    } else {
      FormItemGroup itemGroup = groupItem.getItemGroups().get(0);
      String groupPrefix = super.getGroupItemPrefix();

      StringFormItem level1 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level1", groupPrefix));
      StringFormItem level2 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level2", groupPrefix));
      StringFormItem level3 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level3", groupPrefix));
      StringFormItem level4 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level4", groupPrefix));
      StringFormItem level5 = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Level5", groupPrefix));
      StringFormItem location = (StringFormItem) itemGroup.findFormItem(getPrefixedItemName("Location", groupPrefix));

      control.setValue(location, level1, level2, level3, level4, level5);
    }
  }

  /**
   * Joins prefix and name with an underscore. For example, ("Trade", "Rep") gives "Rep_Trade", and
   * a null or empty prefix returns "Trade" unchanged.
   */
  private String getPrefixedItemName(String name, String prefix) {
    String result;
    if (StringUtility.isNullOrEmpty(prefix)) {
      result = name;
    } else {
      result = prefix + "_" + name;
    }
    return result;
  }

}
