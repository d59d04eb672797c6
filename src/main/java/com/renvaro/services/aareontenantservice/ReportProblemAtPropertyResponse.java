/*
 * Holds the single string result of the ReportProblemAtProperty call, exposed through
 * getReference. addMapping registers the class with the envelope so the response element is
 * deserialized into it.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ReportProblemAtPropertyResponse extends WcfResponseBase
{
	private static final int _count = 1;
	private static final String ReportProblemAtPropertyResultPropertyName = "ReportProblemAtPropertyResult";
	private static final String MappingName = "ReportProblemAtPropertyResponse";

    private String _reference;

	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/",ReportProblemAtPropertyResponse.MappingName,ReportProblemAtPropertyResponse.class);
	}

    public ReportProblemAtPropertyResponse()
	{
        super(MappingName);
	}

	public String getReference()
	{
		return _reference;
	}

	@Override
	public Object getProperty(int index) 
	{
        // Every index returns the reference, since the response has only one property.
        return _reference;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
        propertyInfo.name = ReportProblemAtPropertyResultPropertyName;
        propertyInfo.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) 
	{
		// A null result is stored as an empty string, so getReference returns "" after a null
		// reply; it is null only before any value is set.
		_reference = value == null ? "" : value.toString();
	}

	@Override
	public int getPropertyCount() 
	{
		return _count;
	}
}
