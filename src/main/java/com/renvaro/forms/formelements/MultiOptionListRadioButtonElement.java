/*
 * Keeps a MultiOptionListFormItem's selected items and a MultiOptionListControl's checked items in
 * step, in both directions. setItem must run before setControl, which copies the item's options
 * and layout settings onto the control; setControl must run before show, which copies the current
 * selection and registers this element as a listener on both sides. Control changes are written
 * into the item while a flag stops them being echoed back, and item changes made elsewhere are
 * posted to the main looper and copied onto the control. clearControl removes both listeners and
 * drops the control.
 */
package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.controls.MultiOptionListControl;
import com.renvaro.forms.controls.lists.ListItemData;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formitems.MultiOptionListFormItem;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

/**
 * Implementation that keeps the form item consistent with the control.<br />
 * Used with a {@link MultiOptionListControl}.<br /><br />
 */
@SuppressWarnings("WeakerAccess")
@FormElementType(name = "RadioButtons")
public class MultiOptionListRadioButtonElement extends RadioButtonFormElementBase
    implements IFormElementWithFormItem, IValuedFormElement, FormItemValueChangedListener, FormControlValueChangedListener {

  private MultiOptionListFormItem formItem;
  private MultiOptionListControl listControl;
  private FontSize fontSize;
  /**
   * True only while onFormControlValueChanged copies the control into the item, so item-change
   * callbacks raised during that copy are not pushed back to the control.
   */
  private boolean updatingFormItemValue;

  public MultiOptionListRadioButtonElement(Block parentBlock) {
    // Only the block's container is passed on; the block itself is not kept.
    super(parentBlock.getContainer());
  }

  @Override
  public Class<?> getControlType() {
    return MultiOptionListControl.class;
  }

  @Override
  public LabelControl getControl() {
    return this.listControl;
  }

  @Override
  public void setControl(IFormControl control, FontSize fontSize) {
    // Any other control type is rejected before anything is stored, so a failed call leaves the
    // previous control and font size in place.
    if (!(control instanceof MultiOptionListControl))
      throw new IllegalArgumentException("The control is not of the expected type");

    this.listControl = (MultiOptionListControl) control;
    this.fontSize = fontSize;

    MultiOptionListControl moControl = this.listControl;
    moControl.setStartOnNewLine(this.isStartOnNewLine());
    moControl.setColumnCount(this.getNumberOfColumns());
    // Reads formItem, so setItem must already have run; otherwise this line throws
    // NullPointerException.
    moControl.setItems(this.formItem.getItems());
    moControl.setItemColours(this.getItemColours());
    moControl.setUsingPushButtons(this.isUsingPushButtons());
    moControl.setLargeButtons(this.isLargeButtons());
    moControl.setExtraSpacing(this.isExtraSpacing());

    this.prepareControl();
  }

  @Override
  public void clearControl() {
    this.formItem.unregisterFormItemValueChangedListener(this);
    this.listControl.removeValueChangedListener(this);
    this.listControl = null;
  }

  @Override
  public void show() {
    this.checkControlExists();
    this.listControl.setSelectedItems(this.formItem.getSelectedItems());
    // Listeners are attached here rather than in setControl, so changes on either side are
    // mirrored only after show has run.
    formItem.registerFormItemValueChangedListener(this);
    this.listControl.addValueChangedListener(this);
    this.listControl.show();
  }

  @Override
  public void hide() {
    this.checkControlExists();
    this.listControl.hide();
  }

  @Override
  public FormItem getItem() {
    return this.formItem;
  }

  @Override
  public void setItem(FormItem item) {
    if (!(item instanceof MultiOptionListFormItem))
      throw new IllegalArgumentException("MultiOptionListRadioButtonElement expects a multi option list form item");

    this.formItem = (MultiOptionListFormItem) item;
  }

  @Override
  protected void onElementPropertyChanged(String propertyName) {
    if (this.listControl != null) {
      if ("Colour".equals(propertyName)) {

        // The control update is posted to the main looper, so this can be called from any thread;
        // listControl is read again when the task runs and skipped if clearControl has dropped it
        // in the meantime.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
          @Override
          public void run() {
            MultiOptionListControl control = listControl;
            if (control != null)
              control.setForeColor(getColour());
          }
        };
        mainHandler.post(myRunnable);
      }
    }
    super.onElementPropertyChanged(propertyName);
  }

  @Override
  public void onFormControlValueChanged(FormControl control) {
    this.updatingFormItemValue = true;

    // Walks every item of the control, adding checked names to the item's selection and removing
    // unchecked ones, so the item ends up matching the control; for example A checked and B
    // unchecked adds A and removes B.
    for (ListItemData item : this.listControl.getItems())
      if (item.isChecked())
        this.formItem.addSelectedItem(item.getName());
      else
        this.formItem.removeSelectedItem(item.getName());

    this.updatingFormItemValue = false;
  }

  @Override
  public void onFormItemValueChanged(FormItem item, Object value) {
    if (!this.updatingFormItemValue) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
          // Reads listControl when the task runs, so a control cleared before then is skipped.
          MultiOptionListControl control = listControl;
          if (control != null)
            control.setSelectedItems(formItem.getSelectedItems());
        }
      };
      mainHandler.post(myRunnable);
    }
  }

  @Override
  public boolean isItemValueFormulaDefined() {
    // Without a bound item this reports false.
    if (this.formItem != null)
      return this.formItem.isValueFormulaDefined();
    else
      return false;
  }

  private void updateFormItemValue(String value) {
    // we don't need to do anything here because the form control will do all
    // of our
    // work.
  }

  @Override
  public void saveValue() {
    // we don't need to do anything here because the form control will do all
    // of our
    // work.
  }

}
