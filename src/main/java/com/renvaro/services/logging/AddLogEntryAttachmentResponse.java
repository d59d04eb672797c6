/*
 * Represents the empty reply to AddLogEntryAttachment. It has no properties, so every indexed
 * accessor throws IndexOutOfBoundsException.
 */
package com.renvaro.services.logging;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AddLogEntryAttachmentResponse extends WcfResponseBase {
	private static final String MappingName = "AddLogEntryAttachmentResponse";

	public AddLogEntryAttachmentResponse() {
		super(MappingName);
	}

	/**
	 * Registers this class for the reply element in the tempuri.org namespace. It must be called
	 * on every envelope, so the client repeats it for the retry envelope.
	 */
	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, AddLogEntryAttachmentResponse.class);
	}

	private static final int _count = 0;

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public Object getProperty(int i) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int i, Object propertyValue) {
		throw new IndexOutOfBoundsException();
	}
}
