/*
 * Builds the SOAP request for the GetItemData service operation. It asks for a byte range of a
 * named item, given by its name, a starting offset and a byte count. The base class takes the
 * operation name. getSoapAction returns the full action, which is the service contract prefix with
 * the operation name appended. The three indexed slots are name, offset and count, in that order.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetItemDataRequest extends WcfRequestBase {
	private static final String Action = "GetItemData";
	/**
	 * The action is the contract prefix followed by the operation name, so renaming Action changes
	 * both the operation and the SOAP action together.
	 */
	private static final String SoapAction = "http://tempuri.org/IReferenceDataService/" + Action;

	private static final String ItemNameParameter = "itemName";
	private static final String FileOffsetParameter = "fileOffset";
	private static final String NumberOfBytesParameter = "numberOfBytes";

	/**
	 * The slots are chained from 0, giving name 0, offset 1, count 2 and a count of 3; this is
	 * also the order in which parameters are written.
	 */
	private static final int _itemNameIndex = 0;

	private static final int _fileOffsetIndex = _itemNameIndex + 1;
	private static final int _numberOfBytesIndex = _fileOffsetIndex + 1;
	private static final int _count = _numberOfBytesIndex + 1;

	private String _itemName;
	private int _fileOffset;
	private int _numberOfBytes;

	/**
	 * Protected, so only code in this package or subclasses can create the request.
	 */
	protected GetItemDataRequest() {
		super(Action);
	}

	public String getItemName() {
		return this._itemName;
	}

	public void setItemName(String value) {
		this._itemName = value;
	}

	public int getFileOffset() {
		return this._fileOffset;
	}

	public void setFileOffset(int value) {
		this._fileOffset = value;
	}

	public int getNumberOfBytes() {
		return this._numberOfBytes;
	}

	public void setNumberOfBytes(int value) {
		this._numberOfBytes = value;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _itemNameIndex:
			return this.getItemName();

		case _fileOffsetIndex:
			// The numbers are sent as decimal text even though getPropertyInfo declares an integer
			// type; offset 4096 goes out as "4096".
			return Integer.toString(this.getFileOffset());

		case _numberOfBytesIndex:
			return Integer.toString(this.getNumberOfBytes());

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable params, PropertyInfo propertyInfo) {
		switch (index) {
		case _itemNameIndex:
			propertyInfo.name = ItemNameParameter;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _fileOffsetIndex:
			propertyInfo.name = FileOffsetParameter;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _numberOfBytesIndex:
			propertyInfo.name = NumberOfBytesParameter;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Used when a request is read back: null numbers default to 0, and the name is taken through
	 * toString so any non-null value is accepted.
	 */
	@Override
	public void setProperty(int index, Object property) {
		switch (index) {
		case _itemNameIndex:
			this.setItemName(property == null ? null : property.toString());
			break;
		case _fileOffsetIndex:
			this.setFileOffset((property == null) ? 0 : (Integer) property);
			break;
		case _numberOfBytesIndex:
			this.setNumberOfBytes((property == null) ? 0 : (Integer) property);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}
}
