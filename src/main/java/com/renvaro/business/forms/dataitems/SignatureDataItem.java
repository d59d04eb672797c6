package com.renvaro.business.forms.dataitems;

import com.renvaro.common.Signature;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

/**
 * Represents a signature data item from the task.
 *
 */
public class SignatureDataItem extends SimpleTaskDataItem {

    /**
     * Constructs an instance of signature data item.
     *
     * @param name Name of the data item.
     */
    public SignatureDataItem(String name) {
        super(name);
    }

	/**
	 * Constructs an instance of signature data item.
	 */
    @SuppressWarnings("unused")
	public SignatureDataItem() {
	}

	@Override
	public String getValueString() {
		// An absent signature is written as "", which setValueString reads back as no signature.
		return _signature == null ? "" : _signature.toString();
	}

	@Override
	public void setValueString(String value) throws FormatException {
        // Null or empty input clears the signature instead of constructing one from empty text.
        if(StringUtility.isNullOrEmpty(value))
            _signature = null;
        else
            _signature = new Signature(value);
	}
	private Signature _signature;

    /**
     * @return The type name for the data item.
     */
	@Override
    public String getTypeName() {
        return "signature";
    }
}
