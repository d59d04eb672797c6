/*
 * Backs a form field whose value selects one item in a named DataTree from the form container.
 * Setting the value looks it up with the tree's own findItem and keeps the match as the selected
 * item, whose name toString shows and saveValue stores as the display value. Changing the data
 * source name drops the cached tree without reloading it, so lookups then read the container
 * directly, while getDataSource loads the tree and creates and registers an empty one when none
 * exists. Properties are loaded and written under the keys value, dataSourceName and isMandatory.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.business.forms.datasources.DataTree;
import com.renvaro.business.forms.datasources.DataTreeItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.DataTreeValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.w3c.dom.Element;

public class DataTreeFormItem extends ValuedFormItem {
    
// Constants - Form Item Metadata
    
    // The form item type name.
    public final static String FormItemType = "Data Tree";
        
    // The form item display name.
    public final static String DisplayName = FormItemType;

// Constants - Property Names
    // The data source name property name.
    public final static String DataSourceNamePropertyName = "DataSourceName";
    
    // The isMandatory property name.
    public final static String IsMandatoryPropertyName = "IsMandatory";

// Instance Variables
    private String _value;
    private String _dataSourceName;
    /**
     * Cached tree, set only by getDataSource and cleared by setDataSourceName.
     */
    private DataTree _dataSource;
    private boolean _isMandatory;
    
    /**
     * Tree item matched to _value, or null when _value is empty or unmatched.
     */
    private DataTreeItem _selectedItem;
    
    // Constructor
    public DataTreeFormItem(String id, IFormItemContainer container) {
        // _value and _dataSourceName start as null here, and getPropertiesXml passes them on as
        // they are.
        super(id, container);
        _isMandatory = false;
    }

    @Override
    public void setValue(FormDataItem value) {
        if (!isValueFormulaDefined()) {
            SimpleFormDataItem simpleFDI = getSimpleFormDataItem(value);
            setValue((String)simpleFDI.getValue());
        }
    }

    public FormDataItem saveValue() {
        SimpleFormDataItem result = (SimpleFormDataItem)super.saveValue();
        // An unmatched value is saved as null; a matched one also stores the item's name as the
        // display value.
        if (_selectedItem == null) {
            result.setValue(null);
        } else {
            result.setDisplayValue(_selectedItem.getName());
        }
        return result;
    }

    @Override
    protected String getValueString() {
        return _value;
    }

    @Override
    public String toString() {
        if (_selectedItem == null) {
            return "";
        } else {
            return _selectedItem.getName();
        }
    }

    public String getValue() {
        return _value;
    }
    public void setValue(String value) {
        if (value != _value) {
            _value = value;
            // Find the selected item
            if (StringUtility.isNullOrEmpty(_value)) {
                _selectedItem = null;
            } else {
                _selectedItem = findItem(_value);
            }
            onPropertyChanged("Value");
            onFormItemValueChanged();
        }
    }
    
    // Form Item Properties
    
    /**
     * Gets or sets the name of the data source for this item.
     */
    public String getDataSourceName() {
        return _dataSourceName;
    }
    public void setDataSourceName(String value) {
        // Compared null-safely, so a null name can be set or cleared.
        if (!NullSafeComparison.isEqual(value, _dataSourceName)) {
            _dataSourceName = value;
            // Only the cache is cleared and the new tree is not loaded here; the findItem call
            // below reads it from the container instead.
            _dataSource = null;  
            // Find the selected item
            if (!StringUtility.isNullOrEmpty(_value)) {
                _selectedItem = findItem(_value);
            }
            onPropertyChanged(DataSourceNamePropertyName);
        }
    }
    
     /**
     * Gets or sets whether this item is mandatory.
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

    @Override
    public Object getValueObject() {
        return getValue();
    }

    @Override
    public void setValueObject(Object value) {
        setValue(value.toString());
    }


    @Override
    protected void loadPropertyValue(String propertyName, String value) {
        super.loadPropertyValue(propertyName, value);
        // Key names match those written by getPropertiesXml; other keys are handled only by the
        // base class.
        if (propertyName.equals("value")) {
            setValue(value);
        } else if (propertyName.equals("dataSourceName")) {
            setDataSourceName(value);
        } else if (propertyName.equals("isMandatory")) {
            setMandatory(Boolean.parseBoolean(value));
        } 
    }

    @Override
    protected Element getPropertiesXml() {
        Element properties = super.getPropertiesXml();  
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "value", getValue()));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "dataSourceName", getDataSourceName()));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(isMandatory())));
        
        return properties;
    }

    @Override
    public FormItem clone() {
        DataTreeFormItem newFormItem = (DataTreeFormItem)super.clone();
        // Setters fire change events on the clone; setDataSourceName comes after setValue and
        // re-resolves the selection when the name changes and the value is non-empty.
        newFormItem.setValue(this.getValue());
        newFormItem.setDataSourceName(this.getDataSourceName());
        newFormItem.setMandatory(this.isMandatory());
        return newFormItem;
    }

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
        return "string";
    }

    @Override
    protected IFormItemValidator createValidator() {
        return new DataTreeValidator(this);
    }

    private DataTreeItem findItem(String value) {
        // The cached tree is searched, or else the container's data source of that name.
        DataTree tree = _dataSource;
        if (tree == null) {
            tree = (DataTree)getContainer().findDataSource(_dataSourceName);
        }
        // With neither a cached tree nor a container source there is no match, and no tree is
        // created here.
        if (tree == null) {
            return null;
        }
        return tree.findItem(value);
    }

    /**
     * Unlike findItem, this creates an empty tree under the current name and adds it to the
     * container when none is found, so repeated calls get the same instance.
     */
    public DataTree getDataSource() {
        if (_dataSource != null) {
            return _dataSource;
        }
        DataTree dl = (DataTree)getContainer().findDataSource(_dataSourceName);
        if (dl == null) {
            _dataSource = new DataTree(_dataSourceName);
            getContainer().addDataSource(_dataSourceName, _dataSource);
        } else {
            _dataSource = dl;
        }
        return _dataSource;
    }
}
