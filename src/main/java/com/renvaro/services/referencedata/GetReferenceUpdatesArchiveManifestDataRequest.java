/*
 * Builds the request for a ranged read of manifest data from three values: an archive hash, a
 * starting offset and a byte count. The SOAP serializer walks indices 0 to 2 through
 * getPropertyCount, getPropertyInfo and getProperty, writing the hash, offset and count in that
 * order. getSoapAction supplies the action header sent with the call. The two int fields start at
 * 0, so any number left unset is sent as 0.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetReferenceUpdatesArchiveManifestDataRequest extends WcfRequestBase {

	private static final int _archiveDataHashIndex = 0;
	private static final String ArchiveDataHashParameter = "archiveDataHash";
	private static final String FileOffsetParameter = "fileOffset";
	private static final String NumberOfBytesParameter = "numberOfBytes";

	private static final String Action = "GetReferenceUpdatesArchiveManifestData";
	
	private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveManifestData";

	/**
	 * This must equal the number of index constants, because the serializer asks only for indices
	 * below this count.
	 */
	private static final int _count = 3;
	private static final int _fileOffsetIndex = 1;
	private static final int _numberOfBytesIndex = 2;
	
	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}
	
	public GetReferenceUpdatesArchiveManifestDataRequest() {
		super(Action);
	}

	private String _archiveDataHash;
	private int _fileOffset;
	private int _numberOfBytes;

	public String getArchiveDataHash() {
		return _archiveDataHash;
	}
	
	public void setArchiveDataHash(String archiveDataHash)
	{
		this._archiveDataHash=archiveDataHash;
	}

	public int getFileOffset() {
		return _fileOffset;
	}
	
	public void setFileOffset(int offset)
	{
		this._fileOffset=offset;
	}

	public int getNumberOfBytes() {
		return _numberOfBytes;
	}
	
	public void setNumberOfBytes(int numberOfBytes)
	{
		this._numberOfBytes=numberOfBytes;
	}

	@Override
	public Object getProperty(int index) {

		switch (index) {

		case _archiveDataHashIndex:
			return _archiveDataHash;
		case _fileOffsetIndex:
			// Numbers are handed out as decimal text, so an offset of 4096 becomes "4096",
			// although the property info declares an integer type.
			return Integer.toString(_fileOffset);
		case _numberOfBytesIndex:
			return Integer.toString(_numberOfBytes);
		}

		throw new IndexOutOfBoundsException();

	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

		// The cases here pair each name with the same index that getProperty uses for its value.
		// Reordering only one of the two switches would send a value under the wrong parameter
		// name.
		switch (index) {
		case _archiveDataHashIndex:
			 info.name = ArchiveDataHashParameter;
			 info.type = PropertyInfo.STRING_CLASS;
			 break;
		case _fileOffsetIndex:
			 info.name = FileOffsetParameter;
			 info.type=PropertyInfo.INTEGER_CLASS;
			 break;
		case _numberOfBytesIndex:
			info.name=NumberOfBytesParameter;
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {

		switch (index) {
		case _archiveDataHashIndex:
			_archiveDataHash = value==null ? null : value.toString();
			break;
		case _fileOffsetIndex:
			// A null number resets the field to 0. A value that is not an Integer throws
			// ClassCastException at this cast.
			_fileOffset = value==null ? 0 : (Integer) value;
			break;
		case _numberOfBytesIndex:
			_numberOfBytes = value==null ? 0 : (Integer) value;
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
