/*
 * Tracks the status of a sub-task linked to this item by a task id, along with the form type to
 * use for it and whether completing it is required. The task id and status arrive together from a
 * form data item that is not an update, and saveValue writes them back as a sub-task data item.
 * Setting the value as an object always throws; apart from loading data, completeTask is the only
 * public method that changes the status. Only the form type name and the mandatory flag go through
 * property XML and cloning.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.ITask;
import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.common.UUIDUtility;
import com.renvaro.forms.formitems.formdataitems.SubTaskFormDataItem;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.SubTaskValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.SubTaskStatus;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Form item capable of capturing the completion of a sub-task
*/
public class SubTaskFormItem extends ValuedFormItem {
    public static final String FormItemType = "SubTask";
    public static final String DisplayName = "Sub-task Status";
    public static final String IsMandatoryPropertyName = "IsMandatory";
    public static final String TaskIdPropertyName = "TaskId";
    public static final String FormTypeNamePropertyName = "FormTypeName";
    
    /**
     * Null until setValue(FormDataItem) supplies it.
     */
    private UUID _taskId;
    private String _formTypeName;
    private boolean _isMandatory;
    /**
     * Null until loaded from form data. getValue, toString and getValueString call toString on it,
     * so they need a status to have been loaded.
     */
    private SubTaskStatus _status;
    private ITask _task;

    //////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////////    
    
    public SubTaskFormItem(String name, IFormItemContainer container) {
        super(name, container);
        
        // The field is already false here, so this call fires no property-changed event.
        setMandatory(false);
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////////////////////////////////  
    
    /**
     * The task associated with this sub task
     */
    public ITask getTask() {
    		if (_task == null) {
    			_taskId.equals(UUIDUtility.Empty);
    		}
    		return _task;
    }       
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Overriden methods
    //
    //////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void setValue(FormDataItem formDataItem) {
    	// Data items flagged as updates are ignored.
    	if (!formDataItem.isUpdate()) {
    		// Wraps the simple data item to read the task id and status from it.
    		SubTaskFormDataItem stfdi = new SubTaskFormDataItem(getSimpleFormDataItem(formDataItem));
            
            // The task id goes through its setter, which fires events when it changes. The status
            // is assigned straight to the field, so no Value property event fires for it.
            setTaskId(stfdi.getTaskId());
            _status = stfdi.getStatus();
            SubTaskStatus status = SubTaskStatus.Started;
    	}
    }
    
    @Override
    protected String getValueString() {
    	return _status.toString();			
    }
    
    @Override
    public FormDataItem saveValue() {
        // Writes the name, task id and status, the same pair that setValue(FormDataItem) reads
        // back.
        return new SubTaskFormDataItem(getName(), getTaskId(), _status);
    }   

    @Override
    public String toString() {
        return _status.toString();
    }

    @Override
    protected IFormItemValidator createValidator() {
        return new SubTaskValidator(this);
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Properties - private setters
    //
    //////////////////////////////////////////////////////////////////////////////
    
    /**
     * The unique identifier of the task used to match with a task in the FormDataItem
     */
    public UUID getTaskId() {
        return _taskId;
    }
    
    private void setTaskId(UUID uuid) {
        // Compares references, so an equal id held in a different UUID object still counts as a
        // change and fires TaskId and value-changed events.
        if (uuid != _taskId) {
        	_taskId = uuid;        	
            onPropertyChanged("TaskId");
            onFormItemValueChanged();
        }
    }

    private void setValue(SubTaskStatus status) {
        // Enum constants compare by identity, so only a different status fires the Value property
        // event and then notifies value-changed listeners.
        if (status != _status) {
            _status = status;
            onPropertyChanged("Value");        
            onFormItemValueChanged();
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Interface implementation
    //
    //////////////////////////////////////////////////////////////////////////////
    
    
    @Override
    public Object getValueObject() {
        return getValue();
    }

    @Override
    public void setValueObject(Object value) {
        // note: sub-task form item is in readonly mode, so it would be an 
        // error to set the value directly!
        throw new UnsupportedOperationException("Cannot set the value of a SubTask form item directly");
    }    
    
    /**
    * Current value of the item
    */
    public String getValue() {
    	// Gives the status constant's string form, which matches the String reported by
    	// getValueType.
    	return _status.toString();
    }   
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    //////////////////////////////////////////////////////////////////////////////    
    
    public void completeTask() {
         // Goes through the private setter, so listeners are notified only if the status was not
         // already Completed.
         setValue(SubTaskStatus.Completed);        
    }

    public boolean isStarted() {
        // Started means past both NotStarted and PrePopulated. Example: PrePopulated makes
        // isTaskCreated true but isStarted false.
        return _status != SubTaskStatus.NotStarted && _status != SubTaskStatus.PrePopulated;
    }   
    
    public boolean isTaskCreated() {
        return _status != SubTaskStatus.NotStarted;
    }    

    public boolean isComplete() {
        return _status == SubTaskStatus.Completed;
    }       
    
    /**
     * The form type to use for the sub-task
     */
    public String getFormTypeName() {
        return _formTypeName;
    }
    
    public void setFormTypeName(String value) {
        // Calls equals on the argument, so null throws NullPointerException.
        if (!value.equals(_formTypeName)) {
            _formTypeName = value;
            onPropertyChanged(FormTypeNamePropertyName);
        }
    }
    
    /**
     * Indicate if sub-task completion is required
     */
    public boolean isMandatory() {
        return _isMandatory;
    }
    
    public void setMandatory(boolean value) {
        if (value != _isMandatory) {
            _isMandatory = value;
            onPropertyChanged(IsMandatoryPropertyName);
        }
    }

    @Override
    public Class<?> getValueType() {
    	return String.class;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // XML serialization
    //
    //////////////////////////////////////////////////////////////////////////////      
    
    @Override
    protected void loadPropertyValue(String nodeName, String value) {
        super.loadPropertyValue(nodeName, value);
        // Only the form type name and mandatory flag are read here; the task id and status come
        // from form data instead.
        switch (nodeName) {
            case "formTypeName":
                setFormTypeName(value);
                break;

            case "isMandatory":
                setMandatory(Boolean.parseBoolean(value));
                break;
        }
    }
    
    @Override
    protected Element getPropertiesXml() {
        Element element = super.getPropertiesXml();

        Document doc = element.getOwnerDocument();
        
        element.appendChild(getPropertyElement(doc, "formTypeName", getFormTypeName()));    	
        element.appendChild(getPropertyElement(doc, "isMandatory", Boolean.toString(isMandatory())));
        
        return element;
    }    
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Clone
    //
    //////////////////////////////////////////////////////////////////////////////
    
    @Override
    public FormItem clone() {
        SubTaskFormItem clone = (SubTaskFormItem)super.clone();
        
        // The task id and status are not copied here, only the configuration properties.
        clone.setFormTypeName(getFormTypeName());
        clone.setMandatory(isMandatory());
        
        return clone;
    }    

    //////////////////////////////////////////////////////////////////////////////
    //
    // FormItem implementation
    //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public String getDisplayTypeName() {
        return DisplayName;
    }

    @Override
    public String getTypeName() {
        return FormItemType;
    }

    @Override
    public String getUnderlyingTypeName() {
        return "task";
    }    
}
