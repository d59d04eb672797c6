/*
 * Keeps one string value that setValue(String) forces to be either a member of _items or empty,
 * and lets cycleValue step through the items in order, wrapping at the end.
 * createItemListFromString reads the options from a ";"-separated string by refilling the existing
 * _items collection, and getPropertiesXml writes them back. Three paths assign _value directly,
 * without the membership check or events: initialiseValue, setValueObject and cycleValue. Loading
 * and cloning set the options before the value, since setValue clears anything not yet in the
 * list.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.ICycleValueFormItem;
import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.OptionListValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A form item holding a single value chosen from a list of options
 */
public class OptionListFormItem extends ValuedFormItem implements ICycleValueFormItem
{
  public static final String DisplayName = "Option List";
  public static final String FormItemType = DisplayName;

  public static final String DefaultValuePropertyName = "DefaultValue";
  public static final String IsMandatoryPropertyName = "IsMandatory";
  public static final String ItemsPropertyName = "Items";

  /**
   * Separator for splitting the stored item string; String.split treats it as a regular
   * expression, and ";" matches literally.
   */
  private String _itemListSplitCharacter;
  private boolean _isMandatory;
  private String _defaultValue;
  private String _value;
  private ObservableCollection<String> _items = new ObservableCollection<String>();

  public OptionListFormItem(String name, IFormItemContainer parent)
  {
    super(name, parent);
    _value = "";
    // Not null: clone copies it through setDefaultValue, which calls equals on it.
    _defaultValue = "";
    _itemListSplitCharacter = ";";
    _isMandatory = false;
  }

  @Override
  public void initialiseValue()
  {
    // Applies the default without checking it against the items and without firing change events.
    if (_defaultValue != null && !isValueFormulaDefined())
    {
      _value = _defaultValue;
    }
  }

  @Override
  public void setValue(FormDataItem value)
  {
    if (!isValueFormulaDefined())
    {
      SimpleFormDataItem simpleFormDataItem = getSimpleFormDataItem(value);

      // Empty incoming values are ignored rather than clearing the current value.
      if (!StringUtility.isNullOrEmpty(simpleFormDataItem.getValue()))
      {
        if (_items.contains(simpleFormDataItem.getValue()))
        {
          setValue(simpleFormDataItem.getValue());
        }
        else
        {
          // An unknown value leaves the current value in place and only logs an error, unlike
          // setValue(String), which clears it.
          EventLog.addLogEntry(
              LogSeverity.Error,
              "Can't set the value " + simpleFormDataItem.getValue() + " on option list " + this.getName()
                  + " because it doesn't contain any such item - ignoring this request");
        }
      }
    }
  }

  @Override
  public String getValueString()
  {
    return _value;
  }

  @Override
  public String toString()
  {
    return this._value;
  }

  @Override
  protected IFormItemValidator createValidator()
  {
    return new OptionListValidator(this);
  }

  @Override
  public Object getValueObject()
  {
    return _value;
  }

  @Override
  public void setValueObject(Object automaticValue)
  {
    // Assigned directly, with no membership check and no events; a null argument throws from
    // toString.
    _value = automaticValue.toString();
  }

  @Override
  public void cycleValue()
  {
    // With no items there is nothing to cycle to, and get(0) in getNextSelectedValue would fail.
    if (_items.size() == 0)
    {
      return;
    }

    String newValue = getNextSelectedValue();

    if (newValue != null)
    {
      // Assigned directly, so no property-changed or value-changed event fires.
      _value = newValue;
    }
  }

  private String getNextSelectedValue()
  {
    // indexOf returns -1 when the current value is not an item (e.g. ""), so the +1 lands on the
    // first item; with items [A, B, C] and value C, 2+1=3 reaches the size and wraps to A.
    int indexOfCurrentValue = _items.indexOf(_value);
    indexOfCurrentValue += 1;

    // If we are currently the last value return the first item
    if (indexOfCurrentValue >= _items.size())
    {
      return _items.get(0);
    }
    else
    {
      return _items.get(indexOfCurrentValue);
    }
  }

  public String getDefaultValue()
  {
    return _defaultValue;
  }

  public void setDefaultValue(String value)
  {
    // value must not be null, because equals is called on it.
    if (!value.equals(_defaultValue))
    {
      _defaultValue = value;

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

  public void setMandatory(boolean value)
  {
    if (value != _isMandatory)
    {
      _isMandatory = value;

      onPropertyChanged(IsMandatoryPropertyName);
    }
  }

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    // An unchanged value fires nothing; e.g. with items [Yes, No], setValue("Maybe") stores "" and
    // fires events only if the value was not already "".
    if (!value.equals(_value))
    {
      if (!_items.contains(value))
      {
        // Values that are not in the item list are cleared
        value = "";
      }

      _value = value;

      onPropertyChanged("Value");
      onFormItemValueChanged();
    }
  }

  @Override
  protected void loadPropertyValue(String propertyName, String value)
  {
    super.loadPropertyValue(propertyName, value);

    if (propertyName.equals("defaultValue"))
    {
      setDefaultValue(value);
    }
    else if (propertyName.equals("value"))
    {
      // Checked against the items loaded so far, so "items" must be loaded before "value" or the
      // value becomes "".
      setValue(value);
    }
    else if (propertyName.equals("isMandatory"))
    {
      setMandatory(Boolean.parseBoolean(value));
    }
    else if (propertyName.equals("items"))
    {
      setItems(createItemListFromString(value));
    }
  }

  private ObservableCollection<String> createItemListFromString(String value)
  {
    // Mutates and returns the existing collection rather than building a new one, so any reference
    // already obtained from getItems sees the new options.
    _items.clear();
    String[] splitValue = value.split(_itemListSplitCharacter);

    for (String s : splitValue)
    {
      if (!StringUtility.isNullOrEmpty(s))
      {
        _items.add(s);
      }
    }

    return _items;
  }

  @Override
  public Class<?> getValueType()
  {
    return String.class;
  }

  public List<String> getValues()
  {
    // Same collection as getItems, exposed as a List.
    return _items;
  }

  @Override
  protected Element getPropertiesXml()
  {
    Element xmlRoot = super.getPropertiesXml();

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "defaultValue", getDefaultValue()));
    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "isMandatory", Boolean.toString(isMandatory())));

    // Each option is followed by ';', e.g. [A, B] becomes "A;B;"; split drops the trailing empty
    // piece when it is read back.
    StringBuilder itemsString = new StringBuilder();
    for (String s : getItems())
    {
      itemsString.append(s + ";");
    }

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "items", itemsString.toString()));

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "value", getValue()));

    return xmlRoot;
  }

  @Override
  public FormItem clone()
  {
    OptionListFormItem newForm = (OptionListFormItem) super.clone();

    newForm.setDefaultValue(getDefaultValue());
    newForm.setMandatory(isMandatory());

    StringBuilder newItemsString = new StringBuilder();
    for (String s : getItems())
    {
      newItemsString.append(s + ";");
    }

    // Options are rebuilt on the clone before its value is set, since setValue clears any value
    // not in the clone's list.
    newForm.setItems(newForm.createItemListFromString(newItemsString.toString()));

    newForm.setValue(getValue());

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
