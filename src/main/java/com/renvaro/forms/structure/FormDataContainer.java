package com.renvaro.forms.structure;

import com.renvaro.business.forms.ITask;
import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.forms.formula.IFormulaTarget;
import com.renvaro.services.taskqueue.TaskData;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A container of form items and their values, and associated formulas
 */
public abstract class FormDataContainer {
	/**
	 * Holds clones of the definition's form items. Each clone is bound to this container.
	 */
	private List<FormItem> _formItems;
	private FullFormDefinition _formDefinition;
	private FormDataContainer _parentDataContainer;
    private ITask _task;

    /**
	 * Object cared used to supply formula groups with containing form item information
	 * @param formDefinition the underlying form definition
	 * @param formItems the list of form items to reference
	 * @param initialse specify if the form items values should be initialised
	 */
	protected FormDataContainer(
			FullFormDefinition formDefinition,
			List<FormItem> formItems,
			boolean initialse)
	{
	    _formDefinition = formDefinition;
		// Cloning gives this container its own items. Each clone is pointed at this container, and
		// list order is kept.
		_formItems = cloneFormItems(formItems);

        // Runs after cloning, so only the copies are initialised.
        if (initialse) {
            for (FormItem formItem : _formItems) {
                formItem.initialiseValue();
            }
        }
	}

    protected void createFormulas() {
        for (FormItem formItem : _formItems) {
			if (formItem instanceof IFormulaTarget) {
				((IFormulaTarget)formItem).createFormulas(getFormDefinition().getFormulaNameSpace(), this);
			}
		}
    }

    public FullFormDefinition getFormDefinition() {
        return _formDefinition;
    }

	/**
	 * Gets the parent data container - may return null
	 * @return the parent container, or null if not in a parent child context
	 */
	public FormDataContainer getParentDataContainer() {
		return _parentDataContainer;
	}

	protected void setParentDataContainer(FormDataContainer parentDataContainer){
		_parentDataContainer = parentDataContainer;
	}

    public boolean isRoot() {
        return (_parentDataContainer == null);
    }

    public ITask getTask() {
        return _task;
    }

    protected void setTask(ITask task) { _task = task; }

	/**
	 * Gets a collection of the form items in this container
	 * @return the collection of form items
	 */
	public List<FormItem> getFormItems() {
		return _formItems;
	}

    /**
    * Gets a collection of cloned form items from the source list
    * @param items sourceFormItems the collection of form items to be cloned
    * @return the collection of cloned form items
    */
    private List<FormItem> cloneFormItems(List<FormItem> items)
    {
        List<FormItem> result = new ArrayList<FormItem>();
        for (FormItem formItem : items)
        {
            result.add(this.cloneFormItem(formItem));
		}
        return result;
    }

    private FormItem cloneFormItem(FormItem formItem)
    {
        FormItem result = formItem.clone();

        result.setDataContainer(this);
        return result;
    }

    /**
     * Find a top-level form item in this container
     * @param formItemName the top-level form item name to find
     * @return the form item if found; otherwise null
     */
    public FormItem findFormItem(String formItemName)
    {
        // Exact, case-sensitive match on the name; the first match wins; null if none.
        for (FormItem formItem : _formItems) {
        	if (formItem.getName().equals(formItemName)) {
        		return formItem;
        	}
        }

		return null;
    }

	public FormItem findFormItemWithUnderscores(String formItemName){
		for (FormItem formItem: _formItems) {
			// Spaces in item names count as underscores; the argument is compared unchanged. For
			// example, "First Name" matches "First_Name".
			if (formItem.getName().replace(' ', '_').equals(formItemName)){
				return formItem;
			}
		}
		return null;
	}

	/**
	 * Saves the values of the named form items
	 * @param parentElement			XML parent element  
	 * @param formItemNames			List of form item names for which values are to be saved
	 * @param formItems				List of FormItems
	 */
	protected static void saveNamedFormItems(Element parentElement, List<String> formItemNames, List<FormItem> formItems) {
		// One element is appended per name found, in the order of formItemNames. Names with no
		// matching item are skipped.
		for (String formItemName : formItemNames) {
			FormItem formItem = null;

			// remove parent prefix
			if (formItemName.startsWith("^."))
			{
				// For example, "^.Total" is looked up as "Total".
				formItemName = formItemName.substring(2);
			}
			if (formItemName.startsWith("@"))
			{
				// "@Colour" looks up the item "Colour" and saves its selected value. The cast
				// throws ClassCastException if that item is not an IGroupFormItem.
				IGroupFormItem groupFormItem = null;
				for (FormItem item : formItems)
				{
					if (item.getName().equals(formItemName.substring(1)))
					{
						groupFormItem = (IGroupFormItem)item;
						break;
					}
				}
				if (groupFormItem != null)
				{
					FormDataItem formDataItem = groupFormItem.saveSelectedValue();
					Node formDataItemXmlElement = formDataItem.saveToXml(parentElement.getOwnerDocument());
					parentElement.appendChild(formDataItemXmlElement);
				}
			}
			else
			{
				for (FormItem item : formItems)
				{
					if (item.getName().equals(formItemName))
					{
						formItem = item;
						break;
					}
				}
				if (formItem != null)
				{
					FormDataItem formDataItem = formItem.saveValue();
					Node formDataItemXmlElement = formDataItem.saveToXml(parentElement.getOwnerDocument());
					parentElement.appendChild(formDataItemXmlElement);
				}
			}
		}
	}
    
    /**
	 * Retrieves the values of the named form items into an xml element
	 * @param formItemNames the names of the form items to save
	 * @return an element containing the form item values
	 */
	public abstract Element getTaskDataXml(List<String> formItemNames);
    
    /**
	 * Retrieves the values of the form item into an xml element
	 * @return an element containing the form item name, data type and value
	 */
	public abstract Element getTaskDataXml();

    /**
     * Update the form item values and validation from the specified TaskData
     * @param taskData the TaskData containing the latest form values and invalid responses
     */
    public abstract void updateData(TaskData taskData);
}
