/*
 * Lets a user pick several entries from a list of options; the value is the selected options
 * joined with ";". The options (_items) and the selection (_selectedItems) are
 * ObservableCollections filled by populateStringListFromString. It trims each piece and keeps only
 * non-empty text, and for selections only text already present among the options. Because
 * selections are checked against the options, the options must be loaded before the selection,
 * both in loadPropertyValue and in clone. Change events use the *PropertyName constants or
 * "Value", while serialised properties use lower-camel keys.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.MultiOptionListValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import java.util.List;

import org.w3c.dom.Element;

public class MultiOptionListFormItem extends ValuedFormItem
{
  public static final String DisplayName = "Multi Option List";
  public static final String FormItemType = DisplayName;

  public static final String DefaultValuePropertyName = "DefaultValue";
  public static final String IsMandatoryPropertyName = "IsMandatory";
  public static final String ItemsPropertyName = "Items";

  private ObservableCollection<String> _selectedItems;
  private ObservableCollection<String> _items;

  private String _defaultValue;
  private boolean _isMandatory;
  /**
   * Separator used both to join the value in getValue and to split strings; String.split treats it
   * as a regular expression, and ";" matches literally.
   */
  private String _itemSeparator;

  public MultiOptionListFormItem(String name, IFormItemContainer parent)
  {
    super(name, parent);

    _items = new ObservableCollection<String>();
    _selectedItems = new ObservableCollection<String>();
    _itemSeparator = ";";
    _isMandatory = false;
  }

  @Override
  public void initialiseValue()
  {
    // The default is applied only when no value formula is defined, and it goes through setValue,
    // so any options in it that are not in _items are dropped.
    if (_defaultValue != null && !isValueFormulaDefined())
    {
      setValue(_defaultValue);
    }
  }

  @Override
  public void setValue(FormDataItem dataItem)
  {
    // When a value formula is defined, incoming data is ignored.
    if (!isValueFormulaDefined())
    {
      SimpleFormDataItem simpleDataItem = getSimpleFormDataItem(dataItem);

      setValue(simpleDataItem.getValue());
    }
  }

  @Override
  protected String getValueString()
  {
    return getValue();
  }

  @Override
  public String toString()
  {
    return this.getValue();
  }

  @Override
  protected IFormItemValidator createValidator()
  {
    return new MultiOptionListValidator(this);
  }

  public void addSelectedItem(String selectedItem)
  {
    // Duplicates are ignored, and no check against the option list is made here, unlike setValue.
    if (!_selectedItems.contains(selectedItem))
    {
      _selectedItems.add(selectedItem);

      onPropertyChanged("Value");
      onFormItemValueChanged();
    }
  }

  public void removeSelectedItem(String selectedItem)
  {
    if (_selectedItems.contains(selectedItem))
    {
      _selectedItems.remove(selectedItem);

      onPropertyChanged("Value");
      onFormItemValueChanged();
    }
  }

  public List<String> getSelectedItems()
  {
    // Returns the live collection, so changes made through it raise no events from this class.
    return _selectedItems;
  }

  @Override
  public Object getValueObject()
  {
    return getValue();
  }

  @Override
  public void setValueObject(Object newValue)
  {
    // A null value throws NullPointerException from toString.
    setValue(newValue.toString());
  }

  public String getDefaultValue()
  {
    return _defaultValue;
  }

  public void setDefaultValue(String defaultValue)
  {
    if (!NullSafeComparison.isEqual(defaultValue, _defaultValue))
    {
      _defaultValue = defaultValue;

      onPropertyChanged(DefaultValuePropertyName);
    }
  }

  public ObservableCollection<String> getItems()
  {
    return _items;
  }

  public void setItems(ObservableCollection<String> value)
  {
    if (!value.equals(_items))
    {
      _items = value;

      onPropertyChanged(ItemsPropertyName);
    }
  }

  public boolean isMandatory()
  {
    return _isMandatory;
  }

  public void setMandatory(boolean mandatory)
  {
    if (mandatory != _isMandatory)
    {
      _isMandatory = mandatory;

      onPropertyChanged(IsMandatoryPropertyName);
    }
  }

  public String getValue()
  {
    // e.g. selections [Red, Green] give "Red;Green", with no trailing separator.
    return StringUtility.join(_itemSeparator, _selectedItems.toArray(new String[_selectedItems.size()]));
  }

  public void setValue(String value)
  {
    // Replaces the whole selection: with options [Red, Green], "Red; Blue ;Green" selects [Red,
    // Green] because Blue is not an option. Events fire even when the selection is unchanged.
    populateStringListFromString(value, _selectedItems, "isValidValueItem");

    onPropertyChanged("Value");
    onFormItemValueChanged();
  }

  @Override
  protected void loadPropertyValue(String propertyName, String value)
  {
    super.loadPropertyValue(propertyName, value);

    if (propertyName.equals("defaultValue"))
    {
      setDefaultValue(value);
    }
    else if (propertyName.equals("isMandatory"))
    {
      setMandatory(Boolean.parseBoolean(value));
    }
    else if (propertyName.equals("items"))
    {
      // Refills the existing options collection in place, so unlike setItems no ItemsPropertyName
      // event fires.
      populateStringListFromString(value, _items, "isValidItem");
    }
    else if (propertyName.equals("value"))
    {
      // Selections not among the options loaded so far are dropped, so "items" must be loaded
      // before "value".
      populateStringListFromString(value, _selectedItems, "isValidValueItem");
    }
  }

  private boolean isValidItem(String value)
  {
    return value.length() > 0;
  }

  private boolean isValidValueItem(String value)
  {
    return value.length() > 0 && _items.contains(value);
  }

  private void populateStringListFromString(String value, ObservableCollection<String> output, String validatorName)
  {
    // The validator is chosen by name: exactly "isValidItem" selects option validation, and any
    // other name selects selection validation.
    boolean doValidFunction = validatorName.equals("isValidItem");

    // Cleared first, so the result replaces the previous content rather than extending it.
    output.clear();

    String[] splitValue = value.split(_itemSeparator);

    for (String sp : splitValue)
    {
      if (sp != null)
      {
        String trimmedValue = sp.trim();

        if (doValidFunction && isValidItem(trimmedValue) || !doValidFunction && isValidValueItem(trimmedValue))
        {
          output.add(trimmedValue);
        }
      }
    }
  }

  @Override
  public Class<?> getValueType()
  {
    return String.class;
  }

  @Override
  protected Element getPropertiesXml()
  {
    Element xmlRoot = super.getPropertiesXml();

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "defaultValue", getDefaultValue()));
    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "isMandatory", Boolean.toString(isMandatory())));

    // Both lists are written with a ';' after every entry; the empty last piece is dropped on
    // reading because empty trimmed text fails validation.
    StringBuilder itemsString = new StringBuilder();
    for (String item : getItems())
    {
      itemsString.append(item + ";");
    }

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "items", itemsString.toString()));

    StringBuilder selectedItemsString = new StringBuilder();
    for (String item : getSelectedItems())
    {
      selectedItemsString.append(item + ";");
    }

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "value", selectedItemsString.toString()));

    return xmlRoot;
  }

  @Override
  public FormItem clone()
  {
    MultiOptionListFormItem newForm = (MultiOptionListFormItem) super.clone();

    newForm.setDefaultValue(this.getDefaultValue());
    newForm.setMandatory(this.isMandatory());

    StringBuilder newItemsString = new StringBuilder();
    for (String item : this.getItems())
    {
      newItemsString.append(item + ";");
    }
    // Options are rebuilt before selections, because selection validation checks newForm._items.
    newForm.populateStringListFromString(newItemsString.toString(), newForm._items, "isValidItem");

    StringBuilder newValuesString = new StringBuilder();
    for (String item : this.getSelectedItems())
    {
      newValuesString.append(item + ";");
    }
    newForm.populateStringListFromString(newValuesString.toString(), newForm._selectedItems, "isValidValueItem");

    return newForm;
  }

  @Override
  public String getDisplayTypeName()
  {
    return DisplayName;
  }

  @Override
  public String getTypeName()
  {
    return FormItemType;
  }

  @Override
  public String getUnderlyingTypeName()
  {
    return "string";
  }
}
