/*
 * Builds the request that sends a platform string and a list of files on the device to the
 * reference-updates SOAP call. The serializer reads two properties in index order: the platform at
 * 0 as a string and the files at 1 as a ReferenceUpdateFileArray. getSoapAction supplies the
 * action header. The constructor is protected, so instances are created from this package or from
 * a subclass.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetReferenceUpdatesRequest extends WcfRequestBase {

	/**
	 * The files are written after the platform at index 0. These two indices and _count must stay
	 * in step.
	 */
	private static final int _filesOnDeviceIndex=1;
	private static final String FilesOnDeviceParameter="filesOnDevice";
	private static final String Action = "GetReferenceUpdates";
	
	private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetReferenceUpdates";

	private static final int _count=2;
	private static final int _platformIndex=0;
	private static final String PlatformParameter="platform";
	
	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}
	
	protected GetReferenceUpdatesRequest() {
		super(Action);
	}

	private String _platform;

	public String getPlatform() {
		return _platform;
	}
	
	public void setPlatform(String platform)
	{
		this._platform=platform;
	}
	
	private ReferenceUpdateFileArray _filesOnDevice;

	/**
	 * An empty array is created on first call so items can be added directly. getProperty returns
	 * the field as it is, so it is null if this was never called and no array was set.
	 */
	public ReferenceUpdateFileArray getFilesOnDevice() {
		if (_filesOnDevice == null) {
			_filesOnDevice = new ReferenceUpdateFileArray();
		}
		return _filesOnDevice;
	}
	
	public void setFilesOnDevice(ReferenceUpdateFileArray files){
		
		this._filesOnDevice=files;
	}

	@Override
	public Object getProperty(int index) {
		
		if (index==_platformIndex)
		{
			return _platform;
		}else if(index==_filesOnDeviceIndex){

			return _filesOnDevice;
		}
		
		throw new IndexOutOfBoundsException();
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		if (index==_platformIndex) {
		 info.name = PlatformParameter;
		 info.type=PropertyInfo.STRING_CLASS;
		}else if(index==_filesOnDeviceIndex){
		
		 info.name=FilesOnDeviceParameter;
		
		 info.type = ReferenceUpdateFileArray.class;
		}else{
			throw new IndexOutOfBoundsException();
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		if (index==_platformIndex) {
			_platform = (String) (value==null ? null : value.toString());
		
		}else if(index==_filesOnDeviceIndex){
			_filesOnDevice=(ReferenceUpdateFileArray)(value==null ? null : (ReferenceUpdateFileArray)value);
		}else{
			throw new IndexOutOfBoundsException();
		}
		
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

}
