/*
 * Holds one reference data file's name, version, type, last-modified time and update status, and
 * tells registered listeners whenever a setter stores a different value. Each setter compares with
 * != on the reference, not with equals, so an equal-content String or DateTime that is a different
 * object still counts as a change and fires an event. The event carries only the property name,
 * with old and new values passed as null, so a listener has to read the new value back through the
 * getter.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.services.referencedata.FileType;

import java.beans.PropertyChangeEvent;

import org.joda.time.DateTime;

public class ReferenceFile implements INotifyPropertyChanged {
	private final static String _namePropertyName = "Name";
	private final static String _versionPropertyName = "Version";
	private final static String _lastModifiedAtPropertyName = "LastModifiedAt";
	private final static String _fileTypePropertyName = "FileType";
	private final static String _statusPropertyName = "Status";
	
	/**
	 * Listener registry shared by the register and unregister methods and by onPropertyChanged.
	 */
	private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();
	
	private String _name;
	private String _version;
	private FileType _fileType;
	private DateTime _lastModifiedAt;
	/**
	 * The constructor never sets this, so a new file's status is null until a setter runs.
	 */
	private ReferenceFileUpdateStatus _status;
	
	public ReferenceFile(String name, String version, FileType fileType, DateTime lastModifiedAt)
	{
		_name = name;
		_version = version;
		_fileType = fileType;
		_lastModifiedAt = lastModifiedAt;
	}
	
	public DateTime getLastModifiedAt() {
		return _lastModifiedAt;
	}
	public void setLastModifiedAt(DateTime value) {
		if (value != _lastModifiedAt) {
			_lastModifiedAt = value;
			onPropertyChanged(_lastModifiedAtPropertyName);
		}
	}

	public ReferenceFileUpdateStatus getStatus() {
		return _status;
	}
	public void setStatus(ReferenceFileUpdateStatus value) {
		if (value != _status) {
			_status = value;
			onPropertyChanged(_statusPropertyName);
		}
	}

	public FileType getFileType() {
		return _fileType;
	}
	public void setFileType(FileType value) {
		if (value != _fileType) {
			_fileType = value;
			onPropertyChanged(_fileTypePropertyName);
		}
	}

	public String getVersion() {
		return _version;
	}
	public void setVersion(String value) {
		if (value != _version) {
			_version = value;
			onPropertyChanged(_versionPropertyName);
		}
	}

	public String getName() {
		return _name;
	}
	public void setName(String value) {
		if (value != _name) {
			_name = value;
			onPropertyChanged(_namePropertyName);
		}
	}
	
	/**
	 * No event object is built when nobody is registered.
	 */
	private void onPropertyChanged(String propertyName){
		if (_propertyChangedSupport.hasListeners())
			_propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyName, (Object) null, (Object) null));
	}
	
	@Override
	public String toString() {
		// Name "a.xml", version "3" and status UpToDate give "a.xml - 3 - UpToDate"; a null status
		// leaves the last part empty.
		return String.format("%1$s - %2$s - %3$s", _name, _version, _status == null ? "" : _status.name());
	}
	
	@Override
	public void registerPropertyChangedListener(PropertyChangedListener pcl) {
		_propertyChangedSupport.registerListener(pcl);
	}

	@Override
	public void unregisterPropertyChangedListener(PropertyChangedListener pcl) {
		_propertyChangedSupport.unregisterListener(pcl);	
	}
}
