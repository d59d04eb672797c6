/*
 * Describes one step of a file update as a SOAP object with three slots: a command, a data length
 * and an offset. The command travels as its enum constant name, and the two numbers travel as
 * integers. Missing incoming values become null for the command and 0 for the numbers.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class FileUpdateInstruction extends WcfSoapObject {
	public static final String MappingName = "FileUpdateInstruction";

	private static final String CommandPropertyName = "Command";

	private static final String DataLengthPropertyName = "DataLength";

	private static final String OffsetPropertyName = "Offset";

	/**
	 * Each index is derived from the one before, so inserting a slot shifts the later ones and
	 * _count follows automatically. The result is 0, 1, 2 and a count of 3.
	 */
	private static final int _commandIndex = 0;
	private static final int _dataLengthIndex = _commandIndex + 1;
	private static final int _offsetIndex = _dataLengthIndex + 1;
	private static final int _count = _offsetIndex + 1;

	public FileUpdateInstruction() {
		super(MappingName);
	}

	private FileUpdateCommand _command;
	private int _dataLength;
	private int _offset;

	public FileUpdateCommand getCommand() {
		return this._command;
	}

	public void setCommand(FileUpdateCommand value) {
		this._command = value;
	}

	public int getDataLength() {
		return this._dataLength;
	}

	public void setDataLength(int value) {
		this._dataLength = value;
	}

	public int getOffset() {
		return this._offset;
	}

	public void setOffset(int value) {
		this._offset = value;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _commandIndex:
			// A null command is sent as null instead of calling name() on it.
			return this.getCommand() == null ? null : this.getCommand().name();

		case _dataLengthIndex:
			return this.getDataLength();

		case _offsetIndex:
			return this.getOffset();

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable params, PropertyInfo propertyInfo) {
		switch (index) {
		case _commandIndex:
			propertyInfo.name = CommandPropertyName;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _dataLengthIndex:
			propertyInfo.name = DataLengthPropertyName;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _offsetIndex:
			propertyInfo.name = OffsetPropertyName;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Unknown command text makes valueOf throw, while null numbers default to 0, so an element the
	 * service leaves empty reads as offset 0.
	 */
	@Override
	public void setProperty(int index, Object property) {
		switch (index) {
		case _commandIndex:
			this.setCommand(property == null ? null : FileUpdateCommand.valueOf((String) property));
			break;
		case _dataLengthIndex:
			this.setDataLength((property == null) ? 0 : (Integer) property);
			break;
		case _offsetIndex:
			this.setOffset((property == null) ? 0 : (Integer) property);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
