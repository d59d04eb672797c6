/*
 * Abstract base for form items whose value is the time a message was sent. It holds message
 * settings (a message name, a single-use flag, and either a send-all flag or a list of item names)
 * and builds an XML payload from task data. Setters fire property-changed events only when a value
 * actually changes, and setSentAt also raises a value-changed event because the sent time is the
 * item's value. Settings are written by getPropertiesXml and read back by loadPropertyValue, using
 * lower-camel keys and a semicolon-joined item list. getFormData picks task data by those
 * settings, strips image data items, wraps the result in task XML and serialises it to a string.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class MessageFormItem extends ValuedFormItem
{
  public static final String ItemsPropertyName = "Items";
  public static final String IsSingleUsePropertyName = "IsSingleUse";
  public static final String MessageNamePropertyName = "MessageName";
  public static final String SendAllItemsPropertyName = "SendAllItems";
  public static final String SentAtPropertyName = "SentAt";
  private boolean _isSingleUse;
  private boolean _sendAllItems;

  private DateTime _sentAt;

  /**
   * Names of the data items to include in the payload when _sendAllItems is false, kept in
   * insertion order.
   */
  private List<String> _items = new ArrayList<String>();
  private String _messageName;

  public MessageFormItem(String name, IFormItemContainer parent)
  {
    super(name, parent);

    // The message name starts out equal to the item name and can be replaced later through
    // setMessageName or the "messageName" property.
    _messageName = name;
  }

  public boolean isSingleUse()
  {
    return _isSingleUse;
  }

  public void setSingleUse(boolean isSingleUse)
  {
    if (isSingleUse != _isSingleUse)
    {
      _isSingleUse = isSingleUse;
      onPropertyChanged(IsSingleUsePropertyName);
    }
  }

  public boolean isSendAllItems()
  {
    return _sendAllItems;
  }

  public void setSendAllItems(boolean isSendAllItems)
  {
    if (isSendAllItems != _sendAllItems)
    {
      _sendAllItems = isSendAllItems;
      onPropertyChanged(SendAllItemsPropertyName);
    }
  }

  public String getMessageName()
  {
    return _messageName;
  }

  public void setMessageName(String messageName)
  {
    // messageName must not be null, because equals is called on it.
    if (!messageName.equals(_messageName))
    {
      _messageName = messageName;
      onPropertyChanged(MessageNamePropertyName);
    }
  }

  public List<String> getItems()
  {
    // Returns the live list, so changes made through it fire no property-changed event.
    return _items;
  }

  public void setItems(List<String> items)
  {
    if (!items.equals(_items))
    {
      // Stores the caller's list itself rather than a copy; equality is by contents, so passing an
      // equal list fires nothing.
      _items = items;
      onPropertyChanged(ItemsPropertyName);
    }
  }

  @Override
  protected void loadPropertyValue(String propertyName, String value)
  {
    super.loadPropertyValue(propertyName, value);

    // Serialised keys are lower camel case and differ from the public *PropertyName constants used
    // for change events; other keys are left to the base class call above.
    if (propertyName.equals("isSingleUse"))
    {
      setSingleUse(Boolean.parseBoolean(value));
    }
    else if (propertyName.equals("sendAllItems"))
    {
      setSendAllItems(Boolean.parseBoolean(value));
    }
    else if (propertyName.equals("messageName"))
    {
      setMessageName(value);
    }
    else if (propertyName.equals("items"))
    {
      setItems(createItemListFromString(value));
    }
  }

  /**
   * Turns the stored form back into names, e.g. "a;b;" gives [a, b]: String.split drops the
   * trailing empty piece and any empty piece from ";;" is skipped, so an item containing ';' would
   * come back as two items.
   */
  private List<String> createItemListFromString(String value)
  {
    List<String> newItems = new ArrayList<String>();
    String[] splitValue = value.split(";");

    for (String s : splitValue)
    {
      if (!StringUtility.isNullOrEmpty(s))
      {
        newItems.add(s);
      }
    }

    return newItems;
  }

  public DateTime getSentAt()
  {
    return _sentAt;
  }

  public void setSentAt(DateTime sentAt)
  {
    if (!NullSafeComparison.isEqual(sentAt, _sentAt))
    {
      _sentAt = sentAt;
      onPropertyChanged(SentAtPropertyName);
      // The sent time is this item's value (see getValueObject), so value listeners are notified
      // as well as property listeners.
      onFormItemValueChanged();
    }
  }

  /**
   * A null sent time means the message has not been sent.
   */
  public boolean isSent()
  {
    return _sentAt != null;
  }

  /**
   * Builds the message payload from all task data when _sendAllItems is set, otherwise only from
   * the data items named in _items; image items are removed before wrapping, so they never reach
   * the serialised text.
   */
  public String getFormData()
  {
    String result;
    Element formData;

    try
    {
      if (_sendAllItems)
      {
        formData = getDataContainer().getTaskDataXml();
      }
      else
      {
        formData = getDataContainer().getTaskDataXml(_items);
      }

      removeImageDataItems(formData);

      Source source = new DOMSource(getDataContainer().getTask().createTaskXml(formData));

      Writer writer = new StringWriter();
      Result outputResult = new StreamResult(writer);

      // A Transformer created without a stylesheet copies its source unchanged, so this step only
      // serialises the DOM tree into the StringWriter.
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer trans = tf.newTransformer();
      trans.transform(source, outputResult);

      result = writer.toString();
    }
    catch (TransformerConfigurationException e)
    {
      // Checked XML errors are rethrown unchecked, so callers need no throws clause.
      throw new RuntimeException(e);
    }
    catch (TransformerException e)
    {
      throw new RuntimeException(e);
    }

    return result;
  }

  @Override
  public Object getValueObject()
  {
    return getSentAt();
  }

  @Override
  public String toString()
  {
    // Shows the sent time in DateTime's default format, or "<Not Sent>" when _sentAt is null.
    return isSent() ? _sentAt.toString() : "<Not Sent>";
  }

  @Override
  public void setValueObject(Object value)
  {
    // The value only changes through setSentAt, so generic value assignment is refused.
    throw new UnsupportedOperationException("Value cannot be set programmatically");
  }

  @Override
  public Class<?> getValueType()
  {
    return DateTime.class;
  }

  @Override
  protected Element getPropertiesXml()
  {
    Element xmlRoot = super.getPropertiesXml();

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "isSingleUse", Boolean
        .toString(isSingleUse())));

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "sendAllItems", Boolean
        .toString(isSendAllItems())));

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "messageName", getMessageName()));

    // Each item is followed by ';', e.g. [a, b] becomes "a;b;", which createItemListFromString
    // reads back.
    StringBuilder itemsString = new StringBuilder();
    for (String item : getItems())
    {
      itemsString.append(item + ";");
    }

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "items", itemsString.toString()));

    return xmlRoot;
  }

  @Override
  public FormItem clone()
  {
    // Settings are copied through the setters, so each fires an event on the clone only where the
    // clone's current value differs; the item list is passed as a new ArrayList rather than the
    // original's list.
    MessageFormItem newForm = (MessageFormItem) super.clone();

    newForm.setSingleUse(this.isSingleUse());
    newForm.setSendAllItems(this.isSendAllItems());
    newForm.setMessageName(this.getMessageName());
    newForm.setItems(new ArrayList<String>(this.getItems()));

    return newForm;
  }

  // Removes data items of type "image", looking into group data items as well
  private void removeImageDataItems(Element data)
  {
    EventLog.addLogEntry(LogSeverity.Information, "Calling removeImageDataItems()");

    // Matching items are collected first and removed after the loop, because the NodeList is live
    // and removing during iteration would shift indices and skip the following node.
    List<Element> imageDataItems = new ArrayList<Element>();

    NodeList childNodes = data.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); ++i)
    {
      Element item = (Element) childNodes.item(i);

      // Only a DataItem whose type attribute is exactly "image" is removed; a DataItem without a
      // type attribute is kept.
      if (item.getTagName().equals("DataItem"))
      {
        if (item.hasAttribute("type"))
        {
          String type = item.getAttribute("type");

          if (type.equals("image"))
          {
            imageDataItems.add(item);
          }
        }
      }
      else if (item.getTagName().equals("GroupDataItem"))
      {
        // For a GroupDataItem, each child element is passed back into this method as the
        // container, so the scan continues over that child's own children.
        NodeList groupDataItems = item.getChildNodes();

        for (int j = 0; j < groupDataItems.getLength(); ++j)
        {
          removeImageDataItems((Element) groupDataItems.item(j));
        }
      }
    }

    for (Element i : imageDataItems)
    {
      data.removeChild(i);
    }
  }
}
