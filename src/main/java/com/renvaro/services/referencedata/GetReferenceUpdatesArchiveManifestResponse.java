/*
 * Holds the reply to the archive-manifest SOAP call as one ManifestItem. addMapping registers both
 * the reply element and its result element, so the parser builds a ManifestItem for the result and
 * hands it to setProperty at index 0. getManifestResponse then returns that item, or null when
 * none was set.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetReferenceUpdatesArchiveManifestResponse extends WcfResponseBase {
	
	private static final String MappingName = "GetReferenceUpdatesArchiveManifestResponse";
	private static final int _count = 1;
	private static final int _resultIndex = 0;
	private static final String ResultPropertyName = "GetReferenceUpdatesArchiveManifestResult";
	
	public GetReferenceUpdatesArchiveManifestResponse() {
		super(MappingName);
	}
	
	static void addMapping(WcfSoapEnvelope soapEnvelope){
		// Register all custom mappings used in
		// this message type
		soapEnvelope.addMapping("http://tempuri.org/", MappingName, GetReferenceUpdatesArchiveManifestResponse.class);
		// This second mapping is what lets the parser build the result element as a ManifestItem,
		// which setProperty then casts.
		soapEnvelope.addMapping("http://tempuri.org/", ResultPropertyName, ManifestItem.class);
	
	}
	
	private ManifestItem _manifestResponse;
	
	public ManifestItem getManifestResponse()
	{
		return _manifestResponse;
	}
	
	public void setManifestResponse(ManifestItem manifestResponse)
	{
		this._manifestResponse=manifestResponse;
	}
	
	@Override
	public int getPropertyCount()
	{
		return _count;
	}
	
	@Override
	public Object getProperty(int index)
	{
		if (index == _resultIndex) {       
			return _manifestResponse;

		} else { 
			throw new IndexOutOfBoundsException();
		}
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo pi) {
		
	    pi.name = ResultPropertyName;
	    pi.type = ManifestItem.class;
	} 
	
	@Override
	 public void setProperty(int index, Object value) {
	     if (index == _resultIndex) { 
	    	 // A value of any other type throws ClassCastException here, while null clears the
	    	 // stored item.
	    	 _manifestResponse = (ManifestItem) (value==null ? null : (ManifestItem) value );
	    	 return;
	 } 
	 
	     throw new IndexOutOfBoundsException();
	 }
	
}
