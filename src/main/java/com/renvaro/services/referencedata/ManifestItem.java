/*
 * Holds one manifest entry describing a file (name, file name, type, compression flag, sizes,
 * action, version and checksum) and exposes it to the SOAP serializer as nine indexed properties.
 * The serializer reads getPropertyCount, then calls getPropertyInfo for each index to learn the
 * element name, namespace and type, and getProperty or setProperty to read or fill the value. The
 * enum fields travel as their constant names and are turned back into enums with valueOf.
 * addMapping registers the class with an envelope so that incoming ManifestItem elements can be
 * built as this type.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ManifestItem extends WcfSoapObject
{
	/**
	 * Element names used on the wire; getPropertyInfo pairs each one with an index below.
	 */
	public static final String NamePropertyName = "Name";
	public static final String FileNamePropertyName = "FileName";
	public static final String FileTypePropertyName = "FileType";
	public static final String IsCompressedPropertyName = "IsCompressed";
	public static final String FileSizePropertyName = "FileSize";
	public static final String TransportSizePropertyName = "TransportSize";
	public static final String ActionPropertyName = "Action";
	public static final String VersionPropertyName = "Version";
	public static final String ChecksumPropertyName = "Checksum";
	/**
	 * Type name and namespace for the whole item; the collection classes reuse both for their
	 * items.
	 */
	public static final String Name = "ManifestItem";
	public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
	/**
	 * Must equal the number of index constants below, because properties are asked for from 0 to
	 * _count - 1 and any index without a case throws IndexOutOfBoundsException.
	 */
	private static final int _count = 9;

	/**
	 * Indices follow the alphabetical order of the element names (Action 0, Checksum 1, FileName 2
	 * ... Version 8), not the field order; getProperty, getPropertyInfo and setProperty must all
	 * agree on them.
	 */
	private static final int _nameIndex = 7;
	private static final int _fileNameIndex = 2;
	private static final int _fileTypeIndex = 4;
	private static final int _isCompressedIndex = 5;
	private static final int _fileSizeIndex = 3;
	private static final int _transportSizeIndex = 6;
	private static final int _actionIndex = 0;
	private static final int _versionIndex = 8;
	private static final int _checksumIndex = 1;

	private String _name;
	private String _fileName;
	private FileType _fileType;
	private boolean _isCompressed;
	private int _fileSize;
	private int _transportSize;
	private ManifestAction _action;
	private String _version;
	private String _checksum;

	public ManifestItem()
	{
		super(Namespace, Name);
	}

	public ManifestAction getAction()
	{
		return _action;
	}

	public void setAction(ManifestAction action)
	{
		_action = action;
	}

	public String getChecksum()
	{
		return _checksum;
	}

	public void setChecksum(String checksum)
	{
		_checksum = checksum;
	}

	public String getFileName()
	{
		return _fileName;
	}

	public void setFileName(String fileName)
	{
		_fileName = fileName;
	}

	public int getFileSize()
	{
		return _fileSize;
	}

	public void setFileSize(int fileSize)
	{
		_fileSize = fileSize;
	}

	public FileType getFileType()
	{
		return _fileType;
	}

	public void setFileType(FileType fileType)
	{
		_fileType = fileType;
	}

	public boolean getIsCompressed()
	{
		return _isCompressed;
	}

	public void setIsCompressed(boolean isCompressed)
	{
		_isCompressed = isCompressed;
	}

	public int getTransportSize()
	{
		return _transportSize;
	}

	public void setTransportSize(int transportSize)
	{
		_transportSize = transportSize;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getVersion()
	{
		return _version;
	}

	public void setVersion(String version)
	{
		_version = version;
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	@Override
	public Object getProperty(int index)
	{
		// Enum fields are returned as their constant names so they match the string type declared
		// in getPropertyInfo, and a null enum stays null.
		switch(index)
		{
		case _nameIndex:
			return _name;
		case _fileNameIndex:
			return _fileName;
		case _fileTypeIndex:
			return _fileType != null ? _fileType.name() : null;
		case _isCompressedIndex:
			// The flag is boxed to Boolean here and the two sizes to Integer, which are the types
			// setProperty casts back from.
			return _isCompressed;
		case _fileSizeIndex:
			return _fileSize;
		case _transportSizeIndex:
			return _transportSize;
		case _actionIndex:
			return _action != null ? _action.name() : null;
		case _versionIndex:
			return _version;
		case _checksumIndex:
			return _checksum;
		}
		throw new IndexOutOfBoundsException();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch(index)
		{
		case _nameIndex:
			info.name = NamePropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _fileNameIndex:
			info.name = FileNamePropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		// FileType and Action are declared as strings because getProperty sends their enum names.
		case _fileTypeIndex:
			info.name = FileTypePropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _isCompressedIndex:
			info.name = IsCompressedPropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.BOOLEAN_CLASS;
			break;
		case _fileSizeIndex:
			info.name = FileSizePropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _transportSizeIndex:
			info.name = TransportSizePropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _actionIndex:
			info.name = ActionPropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _versionIndex:
			info.name = VersionPropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _checksumIndex:
			info.name = ChecksumPropertyName;
			info.namespace = Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
		case _nameIndex:
			_name = value != null ? value.toString() : null;
			break;
		case _fileNameIndex:
			_fileName = value != null ? value.toString() : null;
			break;
		case _fileTypeIndex:
			// valueOf needs the exact constant name; text that matches no FileType constant makes
			// it throw IllegalArgumentException.
			_fileType = value != null ? FileType.valueOf(value.toString()) : null;
			break;
		case _isCompressedIndex:
			// A missing value resets the flag to false and the sizes below to 0; a non-null value
			// must already be a Boolean or an Integer, or the cast throws ClassCastException.
			_isCompressed = value != null ? ((Boolean) value).booleanValue() : false;
			break;
		case _fileSizeIndex:
			_fileSize = value != null ? ((Integer) value).intValue() : 0;
			break;
		case _transportSizeIndex:
			_transportSize = value != null ? ((Integer) value).intValue() : 0;
			break;
		case _actionIndex:
			_action = value != null ? ManifestAction.valueOf(value.toString()) : null;
			break;
		case _versionIndex:
			_version = value != null ? value.toString() : null;
			break;
		case _checksumIndex:
			_checksum = value != null ? value.toString() : null;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Package-level hook that ties the Name and Namespace pair to this class on the given
	 * envelope, so elements with that name and namespace can be read as ManifestItem.
	 */
	final static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping(Namespace, Name, ManifestItem.class);
	}
}
