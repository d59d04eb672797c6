/*
 * Carries one file-update message between client and service as a SOAP object. Typed fields are
 * held behind getters and setters. The index-based getProperty, getPropertyInfo and setProperty
 * methods map each slot to a field, a wire name and a wire type. Binary data travels as Base64
 * text. The result enum travels as its constant name. The instruction list is handed to a
 * dedicated collection serializer. The serializer walks slots 0 to getPropertyCount() minus 1, so
 * the index constants, the three switches and _count must stay in step.
 */
package com.renvaro.services.referencedata;

import android.util.Base64;

import com.renvaro.services.WcfSoapObject;

import java.util.Collection;
import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class FileUpdate extends WcfSoapObject {
	public static final String MappingName = "FileUpdate";

	private static final String InstructionsPropertyName = "Instructions";

	private static final String ResultPropertyName = "Result";

	private static final String TotalDataBytesPropertyName = "TotalDataBytes";

	private static final String DataTransportSizePropertyName = "DataTransportSize";

	private static final String IsDataCompressedPropertyName = "IsDataCompressed";

	private static final String FileUpdateDataIdPropertyName = "FileUpdateDataId";

	private static final String DataPropertyName = "Data";

	/**
	 * Slot numbers follow the alphabetical order of the property names, from Data at 0 up to
	 * TotalDataBytes at 6. Adding a property means renumbering to keep that order and raising
	 * _count.
	 */
	private static final int _resultIndex = 5;
	private static final int _instructionsIndex = 3;
	private static final int _totalDataBytesIndex = 6;
	private static final int _isDataCompressedIndex = 4;
	private static final int _dataTransportSizeIndex = 1;
	private static final int _fileUpdateDataIdIndex = 2;
	private static final int _dataIndex = 0;
	/**
	 * Must equal the number of slots; 7 covers indices 0 through 6.
	 */
	private static final int _count = 7;

	public FileUpdate() {
		super(MappingName);
	}

	private FileUpdateResult _result;
	private Collection<FileUpdateInstruction> _instructions;
	private int _totalDataBytes;
	private boolean _isDataCompressed;
	private int _dataTransportSize;
	private String _fileUpdateDataId;
	private byte[] _data;

	/**
	 * Built per instance and given as the wire type of the Instructions slot, so the instruction
	 * list is written and read as an instruction collection.
	 */
	private FileUpdateInstructionCollectionSerializer _serializer = new FileUpdateInstructionCollectionSerializer();
	
	public FileUpdateResult getResult() {
		return this._result;
	}

	public void setResult(FileUpdateResult value) {
		this._result = value;
	}

	public Collection<FileUpdateInstruction> getInstructions() {
		return this._instructions;
	}

	public void setInstructions(Collection<FileUpdateInstruction> value) {
		this._instructions = value;
	}

	public int getTotalDataBytes() {
		return this._totalDataBytes;
	}

	public void setTotalDataBytes(int value) {
		this._totalDataBytes = value;
	}

	public boolean getIsDataCompressed() {
		return this._isDataCompressed;
	}

	public void setIsDataCompressed(boolean value) {
		this._isDataCompressed = value;
	}

	public int getDataTransportSize() {
		return this._dataTransportSize;
	}

	public void setDataTransportSize(int value) {
		this._dataTransportSize = value;
	}

	public String getFileUpdateDataId() {
		return this._fileUpdateDataId;
	}

	public void setFileUpdateDataId(String value) {
		this._fileUpdateDataId = value;
	}

	public byte[] getData() {
		return this._data;
	}

	public void setData(byte[] value) {
		this._data = value;
	}

	/**
	 * Converts each field to the form the wire uses. The result becomes its enum name, the data
	 * bytes become Base64 text and the numbers are returned boxed. Any index outside 0..6 throws.
	 */
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _resultIndex:
			return this.getResult().name();

		case _instructionsIndex:
			return this.getInstructions();

		case _totalDataBytesIndex:
			return this.getTotalDataBytes();

		case _isDataCompressedIndex:
			return this.getIsDataCompressed();

		case _dataTransportSizeIndex:
			return this.getDataTransportSize();

		case _fileUpdateDataIdIndex:
			return this.getFileUpdateDataId();

		case _dataIndex:
			// Flag 0 is Base64.DEFAULT, which inserts line breaks in long output; null bytes stay
			// null rather than becoming an empty string.
			return this.getData() == null ? null : Base64.encodeToString(this.getData(), 0);

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Supplies the element name and wire type for a slot. The result and the data are declared as
	 * strings because getProperty and setProperty convert them to and from text.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable params, PropertyInfo propertyInfo) {
		switch (index) {
		case _resultIndex:
			propertyInfo.name = ResultPropertyName;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _instructionsIndex:
			propertyInfo.name = InstructionsPropertyName;
			propertyInfo.type = this._serializer;
			break;
		case _totalDataBytesIndex:
			propertyInfo.name = TotalDataBytesPropertyName;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _isDataCompressedIndex:
			propertyInfo.name = IsDataCompressedPropertyName;
			propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
			break;
		case _dataTransportSizeIndex:
			propertyInfo.name = DataTransportSizePropertyName;
			propertyInfo.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _fileUpdateDataIdIndex:
			propertyInfo.name = FileUpdateDataIdPropertyName;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		case _dataIndex:
			propertyInfo.name = DataPropertyName;
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Reverses getProperty for incoming values: text back to the enum or bytes, boxed numbers
	 * unboxed.
	 */
	@Override
	public void setProperty(int index, Object property) {
		switch (index) {
		case _resultIndex:
			// The incoming text must match a FileUpdateResult constant name exactly, for example
			// "PendingSignature"; any other text makes valueOf throw.
			this.setResult(FileUpdateResult.valueOf((String) property));
			break;
		case _instructionsIndex:
			this.setInstructions((Collection<FileUpdateInstruction>) property);
			break;
		case _totalDataBytesIndex:
			this.setTotalDataBytes((Integer) property);
			break;
		case _isDataCompressedIndex:
			this.setIsDataCompressed((Boolean) property);
			break;
		case _dataTransportSizeIndex:
			this.setDataTransportSize((Integer) property);
			break;
		case _fileUpdateDataIdIndex:
			this.setFileUpdateDataId(property == null ? null : (String) property);
			break;
		case _dataIndex:
			// Decodes the Base64 text back to raw bytes; a null value leaves the data null.
			this.setData(property == null ? null : Base64.decode((String) property, 0));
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
