/*
 * Carries the three parameters of the workflow ProcessRequest operation, a request name, its data
 * and the time it was sent, as indexed properties for ksoap2. Every slot is declared as a string,
 * so the Joda DateTime is written as its toString text and read back with DateTime.parse, keeping
 * both directions on ISO-8601 text. The operation name goes to the base constructor and forms the
 * tail of the SOAP action.
 */
package com.renvaro.services.integrationworkflow;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class ProcessRequestRequest extends WcfRequestBase {

	private static final String Action = "ProcessRequest";
	private static final String SoapAction = "http://tempuri.org/IIntegrationWorkflowService/" + Action;

	private static final String _requestNameParameter = "requestName";
	private static final String _requestDataParameter = "requestData";
	private static final String _sentAtParameter = "sentAt";

	/**
	 * Indexes 0 to 2 fix the parameter order: requestName, requestData, sentAt; _count must stay
	 * one past the last.
	 */
	private static final int _requestNameIndex = 0;
	private static final int _requestDataIndex = 1;
	private static final int _sentAtIndex = 2;

	private static final int _count = 3;

	private String _requestName;
	private String _requestData;
	private DateTime _sentAt;

	public ProcessRequestRequest()
	{
		super(Action);
	}

	public String getRequestName() { return _requestName; }
	public void setRequestName(String value) { _requestName = value; }

	public String getRequestData() { return _requestData; }
	public void setRequestData(String value) { _requestData = value; }

	public DateTime getSentAt() { return _sentAt; }
	public void setSentAt(DateTime value) { _sentAt = value; }

	@Override
	public int getPropertyCount() { return _count; }

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case _requestNameIndex:
				return _requestName;
			case _requestDataIndex:
				return _requestData;
			case _sentAtIndex:
				// Joda's toString yields the ISO-8601 form with its zone offset, which
				// DateTime.parse in setProperty reads back.
				return _sentAt.toString();
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo)
	{
		switch (index) {
			case _requestNameIndex:
				propertyInfo.name = _requestNameParameter;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _requestDataIndex:
				propertyInfo.name = _requestDataParameter;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _sentAtIndex:
				propertyInfo.name = _sentAtParameter;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case _requestNameIndex:
				// Casts rather than calling toString, so a non-string value throws
				// ClassCastException; null is kept.
				_requestName = (String)value;
				break;
			case _requestDataIndex:
				_requestData = (String)value;
				break;
			case _sentAtIndex:
				_sentAt = DateTime.parse((String)value);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

}
