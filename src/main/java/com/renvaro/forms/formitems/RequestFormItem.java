/*
 * A message item that also records whether the request succeeded, plus flags saying whether it
 * must be attempted and must succeed. The outcome arrives through setValue(FormDataItem), which
 * wraps incoming data in a RequestFormDataItem and accepts it only when it carries both a sent
 * time and a success flag. saveValue packs the same pair back out. The two flags are persisted
 * through getPropertiesXml and loadPropertyValue, while the sent time and outcome travel as the
 * item's value rather than as properties.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.formitems.formdataitems.RequestFormDataItem;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.RequestValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

public class RequestFormItem extends MessageFormItem
{
  public static final String MustBeAttemptedPropertyName = "MustBeAttempted";
  public static final String DisplayName = "Request";
  public static final String FormItemType = DisplayName;

  public static final String MustSucceedPropertyName = "MustSucceed";
  public static final String SucceededPropertyName = "Succeeded";

  private boolean _mustBeAttempted;
  private boolean _mustSucceed;

  /**
   * Boxed so that null can mean no outcome has been recorded, separate from true and false.
   */
  private Boolean _succeeded;

  public RequestFormItem(String name, IFormItemContainer parent)
  {
    super(name, parent);
  }

  public boolean isMustBeAttempted()
  {
    return _mustBeAttempted;
  }

  public void setMustBeAttempted(boolean mustBeAttempted)
  {
    if (mustBeAttempted != _mustBeAttempted)
    {
      _mustBeAttempted = mustBeAttempted;

      onPropertyChanged(MustBeAttemptedPropertyName);
    }
  }

  public boolean isMustSucceed()
  {
    return _mustSucceed;
  }

  public void setMustSucceed(boolean mustSucceed)
  {
    if (mustSucceed != _mustSucceed)
    {
      _mustSucceed = mustSucceed;

      onPropertyChanged(MustSucceedPropertyName);
    }
  }

  public Boolean isSucceeded()
  {
    return _succeeded;
  }

  public void setSucceeded(Boolean succeeded)
  {
    if (!NullSafeComparison.isEqual(succeeded, _succeeded))
    {
      _succeeded = succeeded;

      // Unlike setSentAt, this fires only a property-changed event, not a value-changed one.
      onPropertyChanged(SucceededPropertyName);
    }
  }

  public boolean hasBeenSentSuccessfully()
  {
    // A null outcome counts as not successful.
    return _succeeded != null && _succeeded;
  }

  @Override
  public void setValue(FormDataItem dataItem)
  {
    // Update requests are ignored
    if (!dataItem.isUpdate())
    {
      RequestFormDataItem requestDataItem = new RequestFormDataItem(getSimpleFormDataItem(dataItem));

      Boolean succeeded = requestDataItem.isSucceeded();
      DateTime sentAt = requestDataItem.getSentAt();

      // Incomplete data is ignored, so this path always sets the sent time and the outcome as a
      // pair; setSentAt runs first, so its value-changed event fires before the outcome is
      // updated.
      if (succeeded != null && sentAt != null)
      {
        // Only set when both the sent time and the success flag are present
        setSentAt(requestDataItem.getSentAt());
        setSucceeded(requestDataItem.isSucceeded());
      }
    }
  }

  @Override
  public FormDataItem saveValue()
  {
    // A null sent time or outcome is passed through as null.
    return new RequestFormDataItem(this.getName(), this.getSentAt(), this.isSucceeded());
  }

  @Override
  protected String getValueString()
  {
    // Year/month/day with 24-hour time, or "" when not sent.
    return getSentAt() != null ? getSentAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "";
  }

  @Override
  protected IFormItemValidator createValidator()
  {
    return new RequestValidator(this);
  }

  @Override
  protected void loadPropertyValue(String propertyName, String value)
  {
    super.loadPropertyValue(propertyName, value);

    // Keys are lower camel case, unlike the MustBeAttempted/MustSucceed event names; other keys
    // are handled by MessageFormItem.
    if (propertyName.equals("mustBeAttempted"))
    {
      setMustBeAttempted(Boolean.parseBoolean(value));
    }
    else if (propertyName.equals("mustSucceed"))
    {
      setMustSucceed(Boolean.parseBoolean(value));
    }
  }

  @Override
  protected Element getPropertiesXml()
  {
    Element xmlRoot = super.getPropertiesXml();

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "mustBeAttempted", Boolean
        .toString(isMustBeAttempted())));

    xmlRoot.appendChild(getPropertyElement(xmlRoot.getOwnerDocument(), "mustSucceed", Boolean
        .toString(isMustSucceed())));

    return xmlRoot;
  }

  @Override
  public FormItem clone()
  {
    RequestFormItem newForm = (RequestFormItem) super.clone();

    // Only the two request flags are copied here; the message settings are copied by
    // MessageFormItem.clone.
    newForm.setMustBeAttempted(this.isMustBeAttempted());
    newForm.setMustSucceed(this.isMustSucceed());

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
    return "request";
  }
}
