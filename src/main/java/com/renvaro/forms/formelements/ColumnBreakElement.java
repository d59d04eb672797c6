/*
 * Declares a form element that stands for a column break: it holds whatever control it is given,
 * reports the ColumnBreak layout type, never takes focus, and leaves show, hide and XML loading
 * empty. The nested abstract base binds a ComboBoxControl to a form item. show pushes the item's
 * value into the control, then subscribes to item property changes and control value changes,
 * after which each control change is written back through updateFormItemValue. Subclasses supply
 * how the item value is read and written.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.ColumnBreakControl;
import com.renvaro.forms.controls.ComboBoxControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.rendering.ILayoutControlElement;
import com.renvaro.forms.rendering.LayoutControlType;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import org.w3c.dom.Element;

@FormElementType(name = "ColumnBreak")
public class ColumnBreakElement extends BaseFormElement implements ILayoutControlElement {
	
	/**
	 * Set by setControl and cleared to null by clearControl; only getControl reads it, so the font
	 * size passed to setControl is not kept.
	 */
	private IFormControl _control;

	public ColumnBreakElement(Block container) {
		super(container.getContainer());
	}

	@Override
	public Class<?> getControlType() {
		return ColumnBreakControl.class;
	}

	@Override
	public IFormControl getControl() {
		return _control;
	}

	@Override
	public void setControl(IFormControl control, FontSize fontSize) {
		_control = control;
	}

	@Override
	public void clearControl() {
		_control = null;
	}

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}

	@Override
	public LayoutControlType getLayoutType() {
		return LayoutControlType.ColumnBreak;
	}

	@Override
	public boolean canReceiveFocus() {
		return false;
	}

	@Override
	public void loadFromXml(Element elementNode) {
		// Do nothing
	}
	
	public static abstract class ComboBoxCommonImpl extends CaptionedFormElementBase implements 
			PropertyChangedListener, FormControlValueChangedListener {
			/**
			 * Null until setControl receives a ComboBoxControl; show and hide call
			 * checkControlExists before using it.
			 */
			private ComboBoxControl comboBoxControl;

			protected ComboBoxCommonImpl(Block container) {
				super(container.getContainer());
			}

			@Override
			public Class<?> getControlType() {
				return ComboBoxControl.class;
			}

			@Override
			public ComboBoxControl getControl() {
				return comboBoxControl;
			}

			/**
			 * Null detaches the control, and any type other than ComboBoxControl throws
			 * IllegalArgumentException, so this field only ever holds a combo box or null.
			 */
			protected void setControl(IFormControl control) {
				if (control == null) {
					comboBoxControl = null;
					return;
				}

				if (!(control instanceof ComboBoxControl))
					throw new IllegalArgumentException("The control is not of the expected type");
				comboBoxControl = (ComboBoxControl) control;
			}

			@Override
			public void show() {
				// The control gets the item value before either listener is added, so this first
				// load cannot reach onFormControlValueChanged and be written back to the item.
				checkControlExists();
				ComboBoxControl control = getControl();
				control.setValue(getFormItemValue());
				getItem().registerPropertyChangedListener(this);
				control.addValueChangedListener(this);
				control.show();
			}

			@Override
			public void hide() {
				checkControlExists();
				getControl().hide();
			}

			@Override
			public void saveValue() {
				// A hidden or read-only element leaves the item's value as it is instead of
				// copying the control's.
				if (isVisible() && !isControlReadOnly()) {
					updateFormItemValue(getControl().getValue());
				}
			}

			@Override
			public void onFormControlValueChanged(FormControl formControl) {
				// Each change in the control goes straight to the item, not only when saveValue
				// runs.
				updateFormItemValue(getControl().getValue());
			}

			/**
			 * Called in for "show" method implementation.
			 * @return Value of the specified formItem
			 */
			abstract protected String getFormItemValue();

			/**
			 * Update the value of the FormItem
			 */
			abstract protected void updateFormItemValue(String value);
		}


}
