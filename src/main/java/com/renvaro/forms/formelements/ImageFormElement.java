package com.renvaro.forms.formelements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvaro.business.AuthenticationException;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.ImageControl;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formelements.utils.DataContainerUtils;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.ValidationUtils;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.formitems.ImageFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collection;

import org.joda.time.DateTime;

/**
 * Implements the <code><A HREF="com.renvaro.forms.formelements.IFormElement.html">IFormElement</A></code> interface
 * type to allow a form developer to capture an image within a form item.
 */
@FormElementType(name = "Image")
public class ImageFormElement extends ImageFormElementBase implements IFormElementWithFormItem, IValuedFormElement, FormControlValueChangedListener, IInteractiveElement
{

	private ImageFormItem _formItem;

	private ImageControl _imageControl;

	/**
	 * Data container handling and validation are delegated to these helpers, keyed to this element
	 * type.
	 */
	private DataContainerUtils<ImageFormElement> dcUtils = new DataContainerUtils<ImageFormElement>();
	private ValidationUtils<ImageFormElement> validationUtils = new ValidationUtils<ImageFormElement>();

	/**
	 * Instantiates this type of form element.
	 * @param block the parent block.
	 */
	public ImageFormElement(Block block) {
		super(block.getContainer());
	}

	/**
	 * Gets the type of control associated with this type of form item (in this case a
	 * <code><A HREF="com.renvaro.forms.controls.ImageControl.html">ImageControl</A></code>).
	 */
	@Override
	public Class<?> getControlType()
	{
		return ImageControl.class;
	}

	/**
	 * Gets the current <code><A HREF="com.renvaro.forms.controls.ImageControl.html">ImageControl</A></code>.
	 */
	@Override
	public ImageControl getControl()
	{
		return _imageControl;
	}

	/**
	 * Sets the current <code><A HREF="com.renvaro.forms.controls.ImageControl.html">ImageControl</A></code>
	 * @throws IllegalArgumentException is thrown if control is not an instance of the
	 * expected control type.
	 */
	@Override
	public void setControl(IFormControl control, FontSize labelFontSize) {
		if (control instanceof ImageControl) {
			_imageControl = (ImageControl) control;
		}
		else {
			throw new IllegalArgumentException("The control is not of the expected type");
		}

		// This does not register the value listener; show does, and hide and clearControl remove
		// it.
		prepareControl();
	}

	/** {@inheritDoc} */
	@Override
	public void prepareControl() {

		// The capture settings go to the control before the base preparation runs.
		_imageControl.setElementId(getId());
		_imageControl.setThumbnailSize(getThumbnailSize());
		_imageControl.setResolution(getResolution());
		_imageControl.setCaptureSingleImage(isCaptureSingleImage());
		_imageControl.setCaptureMultipleImages(isCaptureMultipleImages());
		_imageControl.setSelectPhoto(isSelectPhoto());

		super.prepareControl();
	}

	/**
	 * Clears down the <code><A HREF="com.renvaro.forms.controls.ImageControl.html">ImageControl</A></code>.
	 */
	@Override
	public void clearControl() {
		// Removing the listener stops a detached control from writing into the form item. Calling
		// this with no control attached throws NullPointerException.
		_imageControl.removeValueChangedListener(this);
		_imageControl = null;
	}

	/**
	 * Shows the <code><A HREF="com.renvaro.forms.controls.ImageControl.html">ImageControl</A></code>.
	 */
	@Override
	public void show() {
		checkControlExists();

		// The stored image is decoded again on every show. With no content the control gets null
		// and shows no image.
		Bitmap photo = createImage();
		_imageControl.setImage(photo);

		// Registered only after the stored image is set, so only later edits are written back.
		_imageControl.addValueChangedListener(this);
		_imageControl.show();
	}

	private Bitmap createImage()
	{
		if (_formItem.hasContent()) {
			try {
				byte[] imageData = _formItem.getContent();
				return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			} catch (IOException ex) {
				// Failures reading the stored content become unchecked, so show cannot throw
				// checked exceptions.
				throw new IllegalStateException(ex);
			} catch (GeneralSecurityException ex) {
				throw new IllegalStateException(ex);
			} catch (AuthenticationException ex) {
				throw new IllegalStateException(ex);
			}
		}

		return null;
	}

	/**
	 * Returns the custom caption to display for this element.
	 */
	@Override
	public String getCaption()
	{
		return "Image Input";
	}

	/**
	 * Gets the value indicating if the control image is read-only.
	 */
	@Override
	public final boolean isControlReadOnly() {
		// This is false unless a subclass overrides isReadOnly, because both parts return false
		// here.
		return isReadOnly() || isItemValueFormulaDefined();
	}

	/**
	 * Gets the value indicating if an item value formula is defined.
	 * <p/>
	 * For an <code><A HREF="com.renvaro.forms.formelements.ImageFormElement.html">ImageFormElement</A></code> this is always false.
	 */
	@Override
	public final boolean isItemValueFormulaDefined() {
		return false;
	}

	/**
	 * Gets the read-only value; an image element is never read-only.
	 */
	@Override
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Sets the read-only value; this is ignored.
	 * @param readOnly the new read-only value.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {

	}

	/**
	 * Hides the <code><A HREF="com.renvaro.forms.controls.ImageControl.html">ImageControl</A></code>.
	 */
	@Override
	public void hide() {
		checkControlExists();
		_imageControl.hide();
		// Hiding also stops write-back and releases the bitmap; the next show decodes it again.
		_imageControl.removeValueChangedListener(this);
		_imageControl.setImage(null);
	}

	/**
	 * Gets the associated <code><A HREF="com.renvaro.forms.formitems.FormItem.html">FormItem</A></code>.
	 */
	@Override
	public FormItem getItem() {
		return _formItem;
	}

	/**
	 * Sets the associated <code><A HREF="com.renvaro.forms.formitems.FormItem.html">FormItem</A></code>.
	 * Since this is an <code><A HREF="com.renvaro.forms.formelements.IFormElement.html">IFormElement</A></code>, the
	 * <code><A HREF="com.renvaro.forms.formitems.FormItem.html">FormItem</A></code> must be of the expected type.
	 * @param item the image <code><A HREF="com.renvaro.forms.formitems.FormItem.html">FormItem</A></code>.
	 * @throws IllegalArgumentException if item is not an instance of the expected type of
	 * <code><A HREF="com.renvaro.forms.formitems.FormItem.html">FormItem</A></code>.
	 */
	@Override
	public void setItem(FormItem item) {

		if (item instanceof ImageFormItem) {
			_formItem = (ImageFormItem) item;
		}
		else {
			throw new IllegalArgumentException("ImageFormElement expects an image form item");
		}
	}

	/**
	 * Sets the data container.
	 * @param dataContainer the data container.
	 */
	@Override
	public final void setFormDataContainer(FormDataContainer dataContainer) {
		dcUtils.setFormDataContainer(this, dataContainer);
	}

	/**
	 * Clears the data container.
	 */
	@Override
	public final void clearFormDataContainer() {
		dcUtils.clearFormDataContainer(this);
	}

	/**
	 * Does nothing; the image is saved to the form item when the control value changes.
	 */
	@Override
	public void saveValue() {
	}

	/**
	 * Populates  the <code><A HREF="com.renvaro.forms.formelements.utils.FormElementValidationError.html">FormElementValidationError</A></code> collection where the assigned
	 * <code><A HREF="com.renvaro.forms.controls.ImageControl.html">ImageControl</A></code> contains data that is not valid.
	 */
	@Override
	public final void validate(Collection<FormElementValidationError> validationErrors) {
		validationUtils.validate(this, validationErrors);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isReadyForValidation() {
		// Only visible image elements are offered for validation.
		return isVisible();
	}

	/** {@inheritDoc} */
	@Override
	public void onFormControlValueChanged(FormControl control) {

		// A removed image clears the stored content and leaves the taken-at time unchanged.
		if (_imageControl.getImage() == null) {
			_formItem.clearContent();
		}
		else {
			Bitmap bitmap = _imageControl.getImage();
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			// Each change re-encodes the control's current bitmap as JPEG at quality 70 on the 0
			// to 100 scale, so saved bytes are lossy.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, imageStream);
			byte[] bytes = imageStream.toByteArray();

			try {
				_formItem.saveContent(bytes);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Rethrown unchecked because the listener callback declares no checked exceptions.
				throw new IllegalStateException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}

			// Set only after a successful save; it records save time, not camera time.
			_formItem.setTakenAt(DateTime.now());
		}
	}

	@Override
	protected void onElementPropertyChanged(String propertyName) {
		// Only thumbnail size and resolution reach an attached control live. The other capture
		// options apply at the next prepareControl.
		if (_imageControl != null) {
			if (ThumbnailSizePropertyName.equals(propertyName)) {
				_imageControl.setThumbnailSize(getThumbnailSize());
			}
			else if (ResolutionPropertyName.equals(propertyName)) {
				_imageControl.setResolution(getResolution());
			}
		}

		super.onElementPropertyChanged(propertyName);
	}

}
