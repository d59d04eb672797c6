package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Represents a data item from the task including an attachment.
 *
 */
public abstract class AttachmentTaskDataItem extends CompoundTaskDataItem {

	/**
	 * Key names are shared by the XML attribute and the JSON property for the attachment id.
	 */
	private static final String _attachmentIdIdentifierName = "attachmentId";
	private static final String _dataIdentifierName = "data";

	/**
	 * Constructs an instance of attachment data item.
	 */
    public AttachmentTaskDataItem() {
        // Data starts as "" rather than null, though loadValuesFromJson can still set it to null.
        setBase64Data("");
    }

    /**
     * Get the data as a base 64 encoded string.
     *
     * @return The base 64 string.
     */
    public String getBase64Data() {
        return _base64Data;
    }

	/**
	 * Set the data as a base 64 encoded string.
	 *
	 * @param base64Data The Base 64 encoded data.
	 */
	public void setBase64Data(String base64Data) {
        _base64Data = base64Data;
    }
	private String _base64Data;

	/**
     * Get the attachment id associated with this data item.
     *
     * @return The data item's attachment id
     */
    public Integer getAttachmentId() {

        return _attachmentId;
    }

    /**
     * Set the attachment id associated with this data item.
     *
     * @param attachmentId Attachment id
     */
    public void setAttachmentId(Integer attachmentId) {

        _attachmentId = attachmentId;
    }
    public Integer _attachmentId;

    @Override
	protected void saveValuesToXml(Element valueElement)
    {
        // An absent id is written as an empty attribute, which loadValuesFromXml reads as "no id".
        valueElement.setAttribute(_attachmentIdIdentifierName, getAttachmentId() != null ? getAttachmentId().toString() : "");
        valueElement.setTextContent(getBase64Data());
    }

	@Override
	protected void loadValuesFromXml(Element valueElement)
    {
        String attachmentIdValue = valueElement.getAttribute(_attachmentIdIdentifierName);
        // An empty or absent attribute leaves the current id unchanged rather than clearing it;
        // non-numeric text throws NumberFormatException.
        if (attachmentIdValue != null && !StringUtility.isNullOrEmpty(attachmentIdValue)) {
            Integer attachmentId = Integer.valueOf(attachmentIdValue);
            this.setAttachmentId(attachmentId);
        }

        String base64Data = valueElement.getTextContent();
        this.setBase64Data(base64Data);
    }

    @Override
    protected void saveValuesToJson(JSONObject jsonObject) throws JSONException
    {
        // JSONObject.put with a null value removes the key, so a null id or null data leaves no
        // key at all.
        jsonObject.put(_attachmentIdIdentifierName, _attachmentId);
        jsonObject.put(_dataIdentifierName, _base64Data);
    }

    @Override
    protected void loadValuesFromJson(JSONObject jsonObject) throws JSONException
    {
        // A missing key clears the id, unlike the XML path, which keeps the previous value.
        if (jsonObject.has(_attachmentIdIdentifierName) && jsonObject.getString(_attachmentIdIdentifierName)!="null") {
            _attachmentId = jsonObject.getInt(_attachmentIdIdentifierName);
        }
        else {
            _attachmentId = null;
        }

        if (jsonObject.has(_dataIdentifierName) && jsonObject.getString(_dataIdentifierName)!="null") {
            _base64Data = jsonObject.getString(_dataIdentifierName);
        }
        else {
            _base64Data = null;
        }
    }
}
