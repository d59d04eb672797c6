package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Encapsulates an image attachment.
 */
public class ImageDataItem extends AttachmentTaskDataItem {
    /**
     * Stored with the same "yyyy/MM/dd HH:mm:ss" pattern in both XML and JSON.
     */
    private static final String _takenAtIdentifierName = "takenAt";
    private DateTime _takenAt;

    /**
     * Get the date and time when the photograph was taken.
     *
     * @return The date and time when the photograph was taken.
     */
    public DateTime getTakenAt() {
        return _takenAt;
    }

    /**
     * Set the date and time when the photograph was taken.
     *
     * @param value The date and time when the photograph was taken.
     */
    public void setTakenAt(DateTime value) {
        _takenAt = value;
    }

    /**
     * Indicates whether the data item has a value.
     *
     * @return True if the data item has a value.
     */
    public boolean hasValue() {
        // Depends only on the capture time, so an image with data but no takenAt reports false.
        return _takenAt != null;
    }

    /*
     * (non-Javadoc)
     * See AttachmentTaskDataItem#saveValuesToXml(Element)
     */
    @Override
    protected void saveValuesToXml(Element valueElement) {
        super.saveValuesToXml(valueElement);
        // An absent time is written as an empty attribute, which the XML load treats as absent.
        valueElement.setAttribute(_takenAtIdentifierName, this.getTakenAt() != null ? this.getTakenAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
    }

    /*
     * (non-Javadoc)
     * See AttachmentTaskDataItem#loadValuesFromXml(Element)
     */
    @Override
    protected void loadValuesFromXml(Element valueElement) {
        super.loadValuesFromXml(valueElement);
        String takenAtValue = valueElement.getAttribute(_takenAtIdentifierName);
        // An empty or absent attribute keeps the current takenAt rather than clearing it.
        if (takenAtValue != null && !StringUtility.isNullOrEmpty(takenAtValue)) {
            DateTime takenAt = DateTime.parse(takenAtValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            this.setTakenAt(takenAt);
        }
    }

    @Override
    protected void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        super.saveValuesToJson(jsonObject);
        // "" rather than null keeps the key present, because the load uses getString, which throws
        // JSONException on a missing key.
        jsonObject.put(_takenAtIdentifierName, _takenAt == null ? "" : _takenAt.toString("yyyy/MM/dd HH:mm:ss"));
    }

    @Override
    protected void loadValuesFromJson(JSONObject jsonObject) throws JSONException {
        super.loadValuesFromJson(jsonObject);
        // A missing key throws JSONException. An empty string leaves takenAt unchanged.
        String takenAtValue = jsonObject.getString(_takenAtIdentifierName);
        if (!StringUtility.isNullOrEmpty(takenAtValue)) {
            DateTime takenAt = DateTime.parse(takenAtValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            this.setTakenAt(takenAt);
        }
    }

    @Override
    public String getTypeName() {
        return "image";
    }
}
