/*
 * Builds the SOAP request body for the ReportProblemAtProperty operation, carrying a property ID
 * and a RepairRequest as two ordered parameters. The SOAP serializer reads the parameters through
 * the index-based getPropertyCount, getPropertyInfo and getProperty methods. setProperty writes
 * them back by the same indices, and getSoapAction supplies the action value sent with the call.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ReportProblemAtPropertyRequest extends WcfRequestBase
{
	/**
	 * Must equal the number of index cases handled by the three switch methods; raising it without
	 * adding a case makes index 2 throw IndexOutOfBoundsException.
	 */
	private static final int _count = 2;
	private static final int _propertyIDIndex = 0;
	private static final int _repairRequestIndex = 1;
	private static final String PropertyIDParameterName = "propertyID";
	private static final String RepairRequestParameterName = "repairRequest";
	private static final String Action = "ReportProblemAtProperty";
	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/ReportProblemAtProperty";

	private String _propertyID;
	private RepairRequest _repairRequest;

	protected ReportProblemAtPropertyRequest(String propertyID, RepairRequest repairRequest)
	{
		super(Action);
		_propertyID = propertyID;
		_repairRequest = repairRequest;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case _propertyIDIndex:
			{
				return _propertyID;
			}
			case _repairRequestIndex:
			{
				return _repairRequest;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case _propertyIDIndex:
			{
				propertyInfo.name = PropertyIDParameterName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _repairRequestIndex:
			{
				propertyInfo.name = RepairRequestParameterName;
				propertyInfo.type = RepairRequest.class;
				break;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
			case _propertyIDIndex:
			{
				// Null stays null; any other value is stored via toString, so an Integer 42
				// becomes "42".
				_propertyID = value == null ? null : value.toString();
				break;
			}
			case _repairRequestIndex:
			{
				// A value that is not a RepairRequest throws ClassCastException here.
				_repairRequest = (RepairRequest)value;
				break;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}
}
