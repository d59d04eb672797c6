/*
 * Sends the requested files for the archive SOAP call as one parameter at index 0, declared as a
 * ManifestItemCollection, with getSoapAction naming the action header. The list can come from
 * three places: the collection that getRequestedFiles creates on demand, a collection kept as
 * given, or a list copied into a new collection.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetReferenceUpdatesArchiveRequest extends WcfRequestBase {
	
	private static final int _requestedFilesIndex=0;
	private static final String RequestedFilesParameter = "requestedFiles";
	private static final String Action = "GetReferenceUpdatesArchive";

	private static final String SoapAction = "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchive";

	private static final int _count = 1;
	
	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}
	
	public GetReferenceUpdatesArchiveRequest() {
		super(Action);
	}
	
	private ManifestItemCollection _requestedFiles;

	/**
	 * The empty collection is made only here. getProperty returns the raw field, so a request
	 * whose list was never fetched or set sends null.
	 */
	public ManifestItemCollection getRequestedFiles() {
		
			if (_requestedFiles == null) {
				_requestedFiles = new ManifestItemCollection();
			}
			return _requestedFiles;

	}
	
	public void setRequestedFiles(ManifestItemCollection requestedFiles){
		
		this._requestedFiles=requestedFiles;
	}
	
	public void setRequestedFiles(List<ManifestItem> requestedFiles){
		
		// Copying means later adds or removes on the caller's list are not sent. The overload that
		// takes a collection keeps the caller's object instead.
		ManifestItemCollection newList = new ManifestItemCollection();
		newList.addAll(requestedFiles);
		
		this._requestedFiles = newList;
	}
	
	@Override
	public Object getProperty(int index) {
		
		if (index==_requestedFilesIndex)
		{
			return _requestedFiles;
		}
		
		throw new IndexOutOfBoundsException();
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		if (index==_requestedFilesIndex) {
		 info.name = RequestedFilesParameter;
		 info.type=ManifestItemCollection.class;
		 return;
		}
		
		throw new IndexOutOfBoundsException();
		
	}
	
	@Override
	public void setProperty(int index, Object value) {
		if (index == _requestedFilesIndex) {
			_requestedFiles = (ManifestItemCollection) (value==null ? null : (ManifestItemCollection) value );
			return;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

}
