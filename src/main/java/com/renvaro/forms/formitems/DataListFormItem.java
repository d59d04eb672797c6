/*
 * Backs a form field whose value is the value string of one entry in a named DataList held by the
 * form container. Setting the value or the data source looks that value up among the list's
 * name/value pairs and keeps the match as the selected item, whose name is what toString and
 * saveValue show. The list is fetched lazily from the container, and if the container has none
 * under that name, an empty one is created and registered there. Properties are read back one key
 * at a time by loadPropertyValue and written by getPropertiesXml under the same keys, and
 * cycleValue steps the value through the list in order.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.ICycleValueFormItem;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.business.forms.datasources.DataList;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.DataListValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.ITranslatable;
import com.renvaro.forms.structure.TranslatablePropertyValue;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class DataListFormItem extends ValuedFormItem implements ITranslatable, ICycleValueFormItem{
    
// Constants - Form Item Metadata
    
    // The form item type name.
    public final static String FormItemType = "Data List";
        
    // The form item display name.
    public final static String DisplayName = FormItemType;
    
// Constants - Property Names
    // The data source property name.
    public final static String DataSourcePropertyName = "DataSource";
    // The sort order property name.
    public final static String SortOrderPropertyName = "SortOrder";
    // The null item text property name.
    public final static String NullItemTextPropertyName = "NullItemText";
    // The isMandatory property name.
    public final static String IsMandatoryPropertyName = "IsMandatory";
    
// Enums
    /**
     * The sort order for the list items.
     */
    public static enum ItemSortOrder {
        None,
        Ascending,
        Descending
    }

// Instance Variables
    private String _value;
    /**
     * Name used to look the list up in the container; changing it drops and reloads _dataList.
     */
    private String _dataSourceName;
    /**
     * Cached list. It stays null until getDataList or setDataSource loads it, and while it is null
     * findItem and getNextValue find nothing.
     */
    private DataList _dataList;
    private ItemSortOrder _sortOrder;
    private String _nullItemText;
   
    private boolean _isMandatory;
    
    /**
     * Entry whose value equals _value, or null when _value is empty or has no match in the loaded
     * list.
     */
    private NameValuePair _selectedItem;
    
    // Constructor
    public DataListFormItem(String id, IFormItemContainer container) {
        super(id, container);
        _isMandatory = false;
        // Non-null defaults matter later: getPropertiesXml calls toString on the sort order.
        _sortOrder = ItemSortOrder.None;
        _nullItemText = "";
        _value = "";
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
                // When no list is loaded yet or the value has no match, the selection becomes null
                // while _value keeps the string, so toString shows empty text.
                _selectedItem = findItem(_value);
            }
            onPropertyChanged("Value");
            onFormItemValueChanged();
        }
    }

    @Override
    public void setValue(FormDataItem value) {
        // A defined value formula takes precedence, so incoming form data is ignored while one
        // exists.
        if (!isValueFormulaDefined()) {
            SimpleFormDataItem simpleFDI = getSimpleFormDataItem(value);
            setValue((String)simpleFDI.getValue());
        }
    }

    public FormDataItem saveValue() {
        SimpleFormDataItem result = (SimpleFormDataItem)super.saveValue();
        // With no matched entry the saved value is cleared to null even if _value holds a string;
        // otherwise the entry's name is stored as the display value next to the value the base
        // class wrote.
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
    
    // Form Item Properties
    
    /**
     * Gets or sets the name of the data source for this item.
     */
    public String getDataSource() {
        return _dataSourceName;
    }
    public void setDataSource(String value) {
        if (! value.equals(_dataSourceName)) {
            _dataSourceName = value;
            // The cache is cleared first so getDataList resolves the new name instead of returning
            // the old list; this can create and register an empty list in the container.
            _dataList = null;
            _dataList = getDataList();
            // Find the selected item
            if (!StringUtility.isNullOrEmpty(_value)) {
                _selectedItem = findItem(_value);
            }
            onPropertyChanged(DataSourcePropertyName);
        }
    }
    
    /**
     * Gets or sets the sort order for the items
     */
    public ItemSortOrder getSortOrder() {
        return _sortOrder;
    }
    public void setSortOrder(ItemSortOrder value) {
        if (value != _sortOrder) {
            _sortOrder = value;
            onPropertyChanged(SortOrderPropertyName);
        }
    }
    
    /**
     * Gets or sets the text for the null item.
     */
    public String getNullItemText() {
        return _nullItemText;
    }
    public void setNullItemText(String value) {
        if (! value.equals(_nullItemText)) {
            _nullItemText = value;
            onPropertyChanged(NullItemTextPropertyName);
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

    /**
     * Returns the cached list, else the container's source of that name, else a new empty list
     * that is also added to the container, so later lookups by name get the same instance.
     */
    public DataList getDataList() {
        if (_dataList != null) {
            return _dataList;
        }
        DataList dl = (DataList)getContainer().findDataSource(_dataSourceName);
        if (dl == null) {
            _dataList = new DataList(_dataSourceName);
            getContainer().addDataSource(_dataSourceName, _dataList);
        } else {
            _dataList = dl;
        }
        return _dataList;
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
        // Keys here are the lower-camel names written by getPropertiesXml, not the PropertyName
        // constants used for change notifications; other keys are handled only by the base class.
        if (propertyName.equals("value")) {
            setValue(value);
        } else if (propertyName.equals("dataSource")) {
            setDataSource(value);
        } else if (propertyName.equals("sortOrder")) {
            // valueOf needs the exact enum name as written by toString, such as "Ascending"; any
            // other text throws IllegalArgumentException.
            setSortOrder(ItemSortOrder.valueOf(value));
        } else if (propertyName.equals("nullItemText")) {
            setNullItemText(value);
        } else if (propertyName.equals("isMandatory")) {
            setMandatory(Boolean.parseBoolean(value));
        }
    }

    @Override
    protected Element getPropertiesXml() {
        Element properties = super.getPropertiesXml();  
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "value", getValue()));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "dataSource", getDataSource()));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "sortOrder", getSortOrder().toString()));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "nullItemText", getNullItemText()));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(isMandatory())));
        
        return properties;
    }

    @Override
    public FormItem clone() {
        DataListFormItem newFormItem = (DataListFormItem)super.clone();
        // Setters are used so the clone raises its own change events; setDataSource runs after
        // setValue and, when the name differs from the clone's, re-resolves the selection against
        // the new list.
        newFormItem.setValue(this.getValue());
        newFormItem.setDataSource(this.getDataSource());
        newFormItem.setSortOrder(this.getSortOrder());
        newFormItem.setNullItemText(this.getNullItemText());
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
        return new DataListValidator(this);
    }

    /**
     * Linear scan by exact value, so with duplicate values the first entry wins; it reads
     * _dataList directly and never creates a list.
     */
    private NameValuePair findItem(String value) {
        if (_dataList == null) {
            return null;
        }
        for (NameValuePair nameValuePair : _dataList.getItems()) {
            if (nameValuePair.getValue().equals(value)) {
                return nameValuePair;
            }
        }
        return null;
    }

    public String getId() {
        return getQualifiedName();
    }

    /**
     * Only the null item text is offered for translation, labelled "Null Item Text".
     */
    public List<TranslatablePropertyValue> getTranslatableProperties() {
        List<TranslatablePropertyValue> translatableProperties = new ArrayList<TranslatablePropertyValue>();
        translatableProperties.add(new TranslatablePropertyValue("Null Item Text", getNullItemText()));
        return translatableProperties;
    }

    public void setId(String translatableID) {
        // Ignored; the ID is derived from the qualified name.
    }

    /**
     * The value is left unchanged when getNextValue has nothing to offer, such as with no loaded
     * list or an empty one.
     */
    public void cycleValue() {
        String nextValue = getNextValue();
        if (nextValue != null) {
            setValue(nextValue);
        }
    }

    /**
     * Returns the value after the current one in list order, wrapping to the first entry when the
     * current value is last or absent. With values A, B, C: current B gives C; current C records
     * index 2, the loop ends, and the A kept at index 0 is returned; current X gives A. A list
     * holding only the current value gives null.
     */
    private String getNextValue() {
        String nextValue = null;
        if (_dataList == null) {
            return null;
        }
        
        int indexOfCurrent = -1;
        int index = 0;
        for (NameValuePair nameValuePair : _dataList.getItems()) {
            // True only on the iteration right after the match, so the break stops the scan once
            // the successor is taken.
            if (indexOfCurrent >= 0 && index == indexOfCurrent + 1) {
                nextValue = nameValuePair.getValue();
                break;
            }
            
            if (nameValuePair.getValue().equals(getValue())) {
                indexOfCurrent = index;
            } else {
                // The first entry is kept as the wrap-around fallback only when it is not itself
                // the current value.
                if (index == 0) {
                    // Pick the first value if the current value is not found.
                    nextValue = nameValuePair.getValue();
                }
            }
            
            index++;
        }
        
        return nextValue;
    }
}
