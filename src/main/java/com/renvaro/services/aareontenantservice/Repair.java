/*
 * Holds one repair record and maps it to and from SOAP properties: two Joda-Time dates, plus
 * description, priority, repair ID and status as strings. App code uses the typed getters and
 * setters, while the SOAP layer uses the index-based overrides. On the way out the dates become
 * strings through toString, and on the way in they are parsed back with DateTime.parse. All six
 * elements are declared to the serializer as strings.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class Repair
	extends WcfSoapObject
{
	// <editor-fold defaultstate="collapsed" desc="Constants">
	public static final String MappingName = "Repair";
	
	private static final String _dateAppointmentPropertyName = "DateAppointment";
	private static final String _dateReportedPropertyName = "DateReported";
	private static final String _descriptionPropertyName = "Description";
	private static final String _priorityPropertyName = "Priority";
	private static final String _repairIdPropertyName = "RepairId";
	private static final String _statusPropertyName = "Status";
	
	/**
	 * Each index is one more than the one before, giving 0 to 5 in the alphabetical order of the
	 * element names. Inserting a property into the chain shifts every later index, and _count
	 * follows automatically.
	 */
	private static final int _dateAppointmentIndex = 0;
	private static final int _dateReportedIndex = _dateAppointmentIndex + 1;
	private static final int _descriptionIndex = _dateReportedIndex + 1;
	private static final int _priorityIndex = _descriptionIndex + 1;
	private static final int _repairIdIndex = _priorityIndex + 1;
	private static final int _statusIndex = _repairIdIndex + 1;
	
	/**
	 * Evaluates to 6, one past _statusIndex, which is 5.
	 */
	private static final int _count = _statusIndex + 1;
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public Repair()
	{
		super(MappingName);
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Public Methods">
	public DateTime getDateAppointment() { return _dateAppointment; }
	public void setDateAppointment(DateTime value) { _dateAppointment = value; }
	
	public DateTime getDateReported() { return _dateReported; }
	public void setDateReported(DateTime value) { _dateReported = value; }
	
	public String getDescription() { return _description; }
	public void setDescription(String value) { _description = value; }

	public String getPriority() { return _priority; }
	public void setPriority(String value) { _priority = value; }

	public String getRepairId() { return _repairId; }
	public void setRepairId(String value) { _repairId = value; }

	public String getStatus() { return _status; }
	public void setStatus(String value) { _status = value; }
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private DateTime _dateAppointment;
	private DateTime _dateReported;
	private String _description; 
	private String _priority;
	private String _repairId;
	private String _status;
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="SoapObject Overrides">
	@Override
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
		// Both date slots share one branch: index 1 picks _dateReported and index 0 picks
		// _dateAppointment. The chosen date must be non-null, because toString is called on it.
		case _dateAppointmentIndex:
		case _dateReportedIndex:
			return ((propertyIndex == _dateReportedIndex)
					? _dateReported
					: _dateAppointment)
					.toString();
		case _descriptionIndex:
			return _description;
		case _priorityIndex:
			return _priority;
		case _repairIdIndex:
			return _repairId;
		case _statusIndex:
			return _status;
		}

		// Reached only when no case returned, that is, for indices outside 0 to 5.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		switch (propertyIndex)
		{
		case _dateAppointmentIndex:
			info.name = _dateAppointmentPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _dateReportedIndex:
			info.name = _dateReportedPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _descriptionIndex:
			info.name = _descriptionPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _priorityIndex:
			info.name = _priorityPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _repairIdIndex:
			info.name = _repairIdPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _statusIndex:
			info.name = _statusPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		}

		// Every case returns, so only an unknown index gets here.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
		case _dateAppointmentIndex:
			// Dates arrive as strings and must be in a form DateTime.parse accepts, or parse
			// throws.
			_dateAppointment = DateTime.parse((String)value);
			return;
		case _dateReportedIndex:
			_dateReported = DateTime.parse((String)value);
			return;
		case _descriptionIndex:
			// The string fields take the value as given. The cast lets null through and throws for
			// any non-string.
			_description = (String)value;
			return;
		case _priorityIndex:
			_priority = (String)value;
			return;
		case _repairIdIndex:
			_repairId = (String)value;
			return;
		case _statusIndex:
			_status = (String)value;
			return;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() { return _count; }
	//</editor-fold>
}
