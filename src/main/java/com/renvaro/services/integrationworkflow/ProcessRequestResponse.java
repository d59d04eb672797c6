/*
 * Receives the single string result of the workflow ProcessRequest call. Its one slot is named
 * "ProcessRequestResult", and because getProperty, getPropertyInfo and setProperty ignore the
 * index, any index maps to that result. addMapping registers the class under the
 * "ProcessRequestResponse" element so the envelope builds one from the reply.
 */
package com.renvaro.services.integrationworkflow;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ProcessRequestResponse extends WcfResponseBase {

	private static final String MappingName = "ProcessRequestResponse";
	private static final String ResultPropertyName = "ProcessRequestResult";
	private static final int _count = 1;

	private String _result;

    public ProcessRequestResponse() {
        super(MappingName);
    }

    public String getResult() { return _result; }

	@Override
	public Object getProperty(int index) { return _result; }

	@Override
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
		info.name = ResultPropertyName;
		info.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object o) {
		// Non-null values are stored as their toString text.
		_result = o == null ? null : o.toString();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}


	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, ProcessRequestResponse.class);
	}
}
