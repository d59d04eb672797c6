/*
 * Holds the reply to the reference-updates SOAP call as a list of ManifestItem. addMapping
 * registers the reply element and ties the result element to a ManifestItemCollectionSerializer.
 * The parser uses that serializer to build the list and then hands it to setProperty.
 * getManifestItems returns that list, or a new empty one when none was set.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetReferenceUpdatesResponse extends WcfResponseBase {

	private static final String MappingName = "GetReferenceUpdatesResponse";
	private static final int _count=1;
	private static final String ResultPropertyName = "GetReferenceUpdatesResult";
	/**
	 * This single static serializer instance is passed to every envelope that addMapping registers
	 * on.
	 */
	private static final ManifestItemCollectionSerializer _serializer = new ManifestItemCollectionSerializer("http://tempuri.org/",ResultPropertyName);
	
	public GetReferenceUpdatesResponse(){
		super(MappingName);
	}
	
	static void addMapping(WcfSoapEnvelope soapEnvelope){
		// Register all custom mappings used in
		// this message type
		soapEnvelope.addMapping("http://tempuri.org/", MappingName, GetReferenceUpdatesResponse.class);
		soapEnvelope.addMapping("http://tempuri.org/", ResultPropertyName, ManifestItemCollection.class,_serializer);
		
	}
	
	@Override
	public Object getProperty(int index) {
		
		// The list is fetched through getManifestItems, so an unset list comes back as a new empty
		// list rather than null.
		return this.getManifestItems();
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		
		 info.name=ResultPropertyName;
		 info.type = ManifestItemCollection.class;
		
	}

	@Override
	public void setProperty(int index, Object value) {
		
		if(value==null){
			
			this._items=null;
			
		}else{
			
			// Any List is accepted without checking its elements, so a wrong element type only
			// shows when an item is read. Anything that is not a List throws
			// IllegalArgumentException.
			if(value instanceof List<?>){
				
				this._items=(List<ManifestItem>) value;
			}else{
				
				throw new IllegalArgumentException("value must implement List");
			}
		}
	}

	private List<ManifestItem> _items;
	
	public List<ManifestItem> getManifestItems()
	{
		
		if (_items==null)
		{
			_items = new ArrayList<ManifestItem>();
		}
		return _items;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	
	
}
