/*
 * Plain mutable holder for a reference file's name, version, FileType and last-modified time;
 * every field starts null and each setter stores its argument as given, with no checks.
 */
package com.renvaro.utilities;

import com.renvaro.services.referencedata.FileType;

import org.joda.time.DateTime;

public class ReferenceFileDetails
{
	private String _fileName;
	private String _version;
	private FileType _fileType;
	/**
	 * A Joda-Time DateTime, so the value carries its own time zone.
	 */
	private DateTime _lastModifiedAt;
	
	public String getFileName()
	{
		return _fileName;
	}
	
	public void setFileName(final String fileName)
	{
		_fileName = fileName;
	}
	
	public String getVersion()
	{
		return _version;
	}
	
	public void setVersion(final String version)
	{
		_version = version;
	}
	
	public FileType getFileType()
	{
		return _fileType;
	}
	
	public void setFileType(final FileType fileType)
	{
		_fileType = fileType;
	}
	
	public DateTime getLastModifiedAt()
	{
		return _lastModifiedAt;
	}
	
	public void setLastModifiedAt(final DateTime lastModifiedAt)
	{
		_lastModifiedAt = lastModifiedAt;
	}
}
