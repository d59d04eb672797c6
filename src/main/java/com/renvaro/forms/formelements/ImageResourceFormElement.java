/*
 * Shows a static image resource on a form. setControl accepts only an ImageResourceControl, and
 * prepareControl then copies the alternate text, alignment and image source onto it before the
 * base preparation runs. show and hide delegate to the control after checkControlExists, and the
 * element never takes focus.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.ImageResourceControl;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

@FormElementType(name = "Image Resource")
public class ImageResourceFormElement extends ImageResourceFormElementBase implements IElementWithVisibility
{
	private ImageResourceControl control;

	public ImageResourceFormElement(Block block)
	{
		super(block.getContainer());
	}

	@Override
	public void clearControl()
	{
		// Only drops the reference, since this element registers no listener on the control that
		// would need removing.
		control = null;
	}

	@Override
	public IFormControl getControl()
	{
		return control;
	}

	@Override
	public Class<?> getControlType()
	{
		return ImageResourceControl.class;
	}

	@Override
	public void hide()
	{
		checkControlExists();
		control.hide();
	}

	@Override
	public void setControl(IFormControl control, FontSize labelFontSize)
	{
		if (control instanceof ImageResourceControl) {
			this.control = (ImageResourceControl) control;
		}
		else {
			throw new IllegalArgumentException("Control is not of the expected type.");
		}

		// The field must be assigned first, because prepareControl dereferences it.
		prepareControl();
	}

	/** {@inheritDoc} */
	@Override
	public void prepareControl() {
		control.setAlternateText(getAlternateText());
		control.setAlignment(getImageAlignment());
		control.setImageSource(getImage());

		super.prepareControl();
	}

	@Override
	public void show()
	{
		checkControlExists();
		control.show();
	}

	@Override
	public boolean canReceiveFocus()
	{
		return false;
	}
}
