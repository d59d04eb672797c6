package com.renvaro.business.forms.dataitems;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for all Form data items.
 *
 */
public abstract class FormDataItem {

	/**
	 * Indicates whether the data item should be used as an update in a task.
	 *
	 */
	private boolean _update;

	/**
	 *	Constructs an instance of the data item. Can only be called by derived classes.
	 */
	protected FormDataItem() {
	}

	/**
	 * Gets the name of the data item.
	 *
	 * @return The name of the data item.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Sets the name of the data item.
	 *
	 * @param name The name of the data item.
	 */
	public void setName(String name) {
		_name = name;
	}
	private String _name;

	/**
	 * Gets the type name of the data item.
	 *
	 * @return The type name of the data item.
	 */
	public String getTypeName() {
		// Returns the stored type name unless a subclass overrides this with a fixed name.
		return _typeName;
	}

	/**
	 * Sets the type name of the data item.
	 *
	 * @param typeName The type name of the data item.
	 */
	public void setTypeName(String typeName) {
		// Has no visible effect in subclasses that override getTypeName.
		_typeName = typeName;
	}
	private String _typeName;

	/**
	 * Indicates whether the data item should be used as an update in a task.
	 *
	 * @return True if an update is required.
	 */
	public boolean isUpdate() {
		return _update;
	}

	/**
	 * Specifies whether the data item should be used as an update in a task.
	 *
	 * @param update True if an update is required.
	 */
	public void setUpdate(boolean update) {
		_update = update;
	}

	/**
	 * Save the data item into an XML document.
	 *
	 * @param doc XML document to which to save the data item.
	 * @return XML representation of the data item.
	 */
	public abstract Element saveToXml(Document doc);

    /**
     * Loads the data item from its XML representation.
     *
     * @param dataItem The XML data item element.
     */
	public abstract void loadFromXml(Element dataItem);
}
