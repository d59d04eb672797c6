/*
 * Holds a request's send time and success flag and stores them through the value hooks that
 * CompoundTaskDataItem calls, as attributes of the Value element in XML and as keys of the nested
 * value object in JSON. Times are written and parsed with the pattern "yyyy/MM/dd HH:mm:ss".
 * Callers set both values together through setSentInfo.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class RequestDataItem extends CompoundTaskDataItem {
    private static final String _sentAtIdentifierName = "sentAt";
    private static final String _succeededIdentifierName = "succeeded";

    private DateTime _sentAt;

    private Boolean _succeeded;

    public Boolean getSucceeded() {
        return _succeeded;
    }

    public DateTime getSentAt() {
        return _sentAt;
    }

    /**
     * Sets both values in one call, so after it getSucceeded returns a non-null Boolean.
     */
    public void setSentInfo(DateTime sentAt, boolean succeeded) {
        this._sentAt = sentAt;
        this._succeeded = succeeded;
    }

	@Override
	protected void loadValuesFromXml(Element valueElement) {
        DateTime sentAt = null;

        String sentAtValue = valueElement.getAttribute(_sentAtIdentifierName);
        String succeededValue = valueElement.getAttribute(_succeededIdentifierName);
        Boolean succeeded =  null;

        if (sentAtValue != null && !StringUtility.isNullOrEmpty(sentAtValue)) {
            sentAt = DateTime.parse(sentAtValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        }

        if (succeededValue != null && !StringUtility.isNullOrEmpty(succeededValue)) {
            // Boolean.valueOf returns true only for "true", ignoring case; any other non-empty
            // text gives false.
            succeeded = Boolean.valueOf(succeededValue);
        }

        // Values are applied only when both attributes are present; for example, a sentAt with an
        // empty succeeded attribute leaves both fields as they were.
        if (sentAt != null && succeeded != null) {
            setSentInfo(sentAt, succeeded);
        }
	}

	@Override
	protected void saveValuesToXml(Element valueElement) {
        // A null value is written as an empty attribute, which loadValuesFromXml treats as absent.
        valueElement.setAttribute(_sentAtIdentifierName, this.getSentAt() != null ? this.getSentAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
        valueElement.setAttribute(_succeededIdentifierName, this.getSucceeded() != null ? this.getSucceeded().toString() : "");
	}

	@Override
    public String getTypeName() {
		return "request";
	}

	@Override
	public String getDisplayValue()
	{
        return _sentAt == null ? "" : _sentAt.toString("yyyy/MM/dd HH:mm:ss");
	}

    @Override
    protected void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(_sentAtIdentifierName, _sentAt == null ? null : _sentAt.toString("yyyy/MM/dd HH:mm:ss"));
        if (_succeeded == null){
            // The cast selects the Object overload of put; a null value there leaves no succeeded
            // key in the object.
            jsonObject.put(_succeededIdentifierName, (JSONObject)null);
        }
        else{
            jsonObject.put(_succeededIdentifierName, _succeeded.booleanValue());
        }

    }

    @Override
    protected void loadValuesFromJson(JSONObject jsonObject) throws JSONException {
        String sentAtValue = null;
        // isNull is true both for a missing key and for a JSON null.
        if(jsonObject.isNull(_sentAtIdentifierName)) {
            sentAtValue = null;
        } else {
            sentAtValue = jsonObject.optString(_sentAtIdentifierName);
        }

        // An empty or missing sentAt leaves any earlier _sentAt unchanged.
        if (!StringUtility.isNullOrEmpty(sentAtValue)) {
            _sentAt = DateTime.parse(sentAtValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        }

        if (jsonObject.has(_succeededIdentifierName)) {
            try {
                // A value that cannot be read as a boolean raises JSONException, which is caught,
                // so _succeeded keeps its earlier value.
                _succeeded = jsonObject.getBoolean(_succeededIdentifierName);
            }
            catch (JSONException ex) {
            }
        }

    }
}
