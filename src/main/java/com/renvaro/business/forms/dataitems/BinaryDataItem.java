package com.renvaro.business.forms.dataitems;

import android.util.Base64;

import com.renvaro.common.StringUtility;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Encapsulates a binary attachment.
 */
public class BinaryDataItem extends AttachmentTaskDataItem {
    /**
     * Stored as an attribute in XML and as a property in JSON, next to the base attachment values.
     */
    private static final String _identifierKey = "identifier";

    /**
     * Get the identifier assigned to this binary.
     *
     * @return The identifier.
     */
    public String getIdentifier() {
        return _identifier;
    }

    /**
     * Set the identifier assigned to this binary.
     *
     * @param identifier The identifier.
     */
    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }

    private String _identifier;

    /**
     * Get the raw binary data.
     *
     * @return Raw data as a byte array.
     */
    public byte[] getRawData() {
        // Returns null rather than an empty array when there is no data; malformed Base64 makes
        // Base64.decode throw IllegalArgumentException.
        if (!StringUtility.isNullOrEmpty(getBase64Data())) {
            return Base64.decode(getBase64Data(), Base64.DEFAULT);
        }
        return null;
    }

    @Override
    protected void saveValuesToXml(Element valueElement) {
        super.saveValuesToXml(valueElement);
        valueElement.setAttribute(_identifierKey, getIdentifier());
    }

    @Override
    protected void loadValuesFromXml(Element valueElement) {
        super.loadValuesFromXml(valueElement);
        // DOM getAttribute gives "" for an absent attribute, so the identifier is never null after
        // an XML load.
        setIdentifier(valueElement.getAttribute(_identifierKey));
    }

    @Override
    protected void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        super.saveValuesToJson(jsonObject);
        jsonObject.put(_identifierKey, _identifier);
    }

    @Override
    protected void loadValuesFromJson(JSONObject jsonObject) throws JSONException {
        super.loadValuesFromJson(jsonObject);
        // A missing key and an explicit JSON null both give "", so the identifier is never null
        // after a JSON load.
        _identifier = jsonObject.isNull(_identifierKey) ? "" : jsonObject.optString(_identifierKey, "");
    }

    @Override
    public String getTypeName() {
        return "binary";
    }
}
