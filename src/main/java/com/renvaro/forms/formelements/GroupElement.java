package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.GroupControl;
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

/**
 * This is an implementation of a group form element.  This element
 * is used to enable a form to handle multiple form items from a data
 * source.  Typically this is used where there is a need to
 * enter more than one occurrence for a particular type of item
 * in a <code><A HREF="com.renvaro.forms.structure.Form.html">Form</A></code>
 */
@FormElementType(name = "Group")
public class GroupElement extends GroupFormElementBase implements IFormElementWithFormItem, IValuedFormElement, IGroupElement
{
	/** The <code><A HREF="com.renvaro.forms.formitems.GroupFormItem.html">GroupFormItem</A></code> that
	 has been assigned to this <code><A HREF="com.renvaro.forms.formelements.GroupElement.html">GroupElement</A></code> . */
	private GroupFormItem formItem;


	/** The <code><A HREF="com.renvaro.forms.controls.GroupControl.html">GroupControl</A></code> that is being used on the running
	 *  form to manipulate the <code><A HREF="com.renvaro.forms.formitems.GroupFormItem.html">GroupFormItem</A></code>. */
	private GroupControl groupControl;

	/**
	 * Creates a new group form element to enable multiple items of a particular
	 * type to be entered.
	 * @param block the parent <code><A HREF="com.renvaro.forms.structure.Block.html">Block</A></code> of the
	 * group form element to be created.
	 */
	public GroupElement(Block block) {
		// Only the block's container is passed on; the block itself is not kept by the element.
		super(block.getContainer());
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> getControlType()
	{
		return GroupControl.class;
	}

	/** {@inheritDoc} */
	@Override
	public IFormControl getControl()
	{
		return groupControl;
	}

	/**
	 * Set the form control to be associated to this group form element.
	 * @param control the form control to set.
	 * @throws IllegalArgumentException this is thrown when the control is not
	 * an instance of <code><A HREF="com.renvaro.forms.controls.GroupControl.html">GroupControl</A></code>
	 */
	@Override
	public void setControl(IFormControl control, FontSize labelFontSize)
	{
		// Other control types are rejected before any field changes, so a failed call leaves the
		// previous control in place.
		if (control instanceof GroupControl) {
			groupControl = (GroupControl) control;
		}
		else {
			throw new IllegalArgumentException("The control is not of the expected type");
		}

		// The control gets all current settings here. After this only the show and filter
		// properties are forwarded as they change.
		groupControl.setId(getId());
		groupControl.setFormItem(formItem);
		groupControl.setDisplayFormItemNames(getDisplayFormItemNames());
		groupControl.setShowAddButton(isShowAdd());
		groupControl.setShowEditButton(isShowEdit());
		groupControl.setShowRemoveButton(isShowRemove());
		groupControl.setVisibleRowCount(getVisibleRowCount());
		groupControl.setItemDelimiter(getItemDelimiter());
		groupControl.setIsFilteringEnabled(isFilteringEnabled());
		groupControl.setFilterFormItemName(getFilterFormItemName());
		groupControl.setFilterValue(getFilterValue());
		// Runs last, once the control already holds this element's settings.
		prepareControl();
	}

	/** {@inheritDoc} */
	@Override
	public void clearControl() {
		// Detaches the form item before dropping the control. Calling this with no control
		// attached throws NullPointerException.
		groupControl.clearFormItem();
		groupControl = null;
	}

	/** {@inheritDoc} */
	@Override
	public void show() {
		checkControlExists();
		groupControl.show();
	}

	/** {@inheritDoc} */
	@Override
	public void hide() {
		checkControlExists();
		groupControl.hide();
	}

	/** {@inheritDoc} */
	@Override
	public boolean canReceiveFocus() {
		// A visible group still cannot take focus until a control is attached.
		return groupControl != null && isVisible();
	}

	/** {@inheritDoc} */
	@Override
	public com.renvaro.forms.structure.FormItem getItem() {
		return formItem;
	}

	@Override
	public void setItem(FormItem item) {
		if (item instanceof GroupFormItem) {
			formItem = (GroupFormItem) item;
		}
		else {
			throw new IllegalArgumentException("GroupElement expects a group form item");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void setFormDataContainer(FormDataContainer dataContainer) {
		// Looks up the item with the current item's name, so an item must already be set. A
		// missing or non-group result makes setItem throw IllegalArgumentException.
		setItem(dataContainer.findFormItem(getItem().getName()));
	}

	/** {@inheritDoc} */
	@Override
	public final void clearFormDataContainer() {
		// Goes back to the item of the same name in the element's own container.
		setItem(getContainer().findFormItem(getItem().getName()));
	}

	/**
	 * This validates the group form item and returns a collection of associated <code><A HREF="com.renvaro.forms.formelements.utils.FormElementValidationError.html">FormElementValidationError</A></code>
	 * details for any error in the <code><A HREF="com.renvaro.forms.formitems.GroupFormItem.html">GroupFormItem</A></code>.
	 *
	 * @param validationErrors a collection to populate if there is an invalid response for this form element
	 */
	@Override
	public void validate(Collection<FormElementValidationError> validationErrors)
	{
		// Hidden groups add no validation errors, so they never block the form.
		if (isVisible()) {
			ValidationError error = formItem.validate();
			if (error != null) {
				validationErrors.add(new FormElementValidationError(error, formItem.getName(), this));
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void saveValue() {
	}

	/** {@inheritDoc} */
	@Override
	protected void onElementPropertyChanged(String propertyName)
	{
		// With no control attached, changes are only stored; setControl copies them in later.
		if (groupControl != null) {
			if (propertyName.equals(PROPERTY_NAME_SHOW_ADD)) {
				groupControl.setShowAddButton(isShowAdd());
			}
			else if (propertyName.equals(PROPERTY_NAME_SHOW_EDIT)) {
				groupControl.setShowEditButton(isShowEdit());
			}
			else if (propertyName.equals(PROPERTY_NAME_SHOW_REMOVE)) {
				groupControl.setShowRemoveButton(isShowRemove());
			}
			else if (propertyName.equals(PROPERTY_NAME_IS_FILTERING_ENABLED)) {
				// The filter updates are posted to the main looper. The runnable reads
				// groupControl and the property value when it runs, not when the change happened.
				Handler mainThread = new Handler(Looper.getMainLooper());
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (groupControl != null) {
							groupControl.setIsFilteringEnabled(isFilteringEnabled());
						}
					}
				});
			}
			else if (propertyName.equals(PROPERTY_NAME_FILTER_FORM_ITEM_NAME)) {
				Handler mainThread = new Handler(Looper.getMainLooper());
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (groupControl != null) {
							groupControl.setFilterFormItemName(getFilterFormItemName());
						}
					}
				});
			}
			else if (propertyName.equals(PROPERTY_NAME_FILTER_VALUE)) {
				Handler mainThread = new Handler(Looper.getMainLooper());
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (groupControl != null) {
							groupControl.setFilterValue(getFilterValue());
						}
					}
				});
			}
		}
		// The base class is told about every property, after any control update above.
		super.onElementPropertyChanged(propertyName);
	}
}
