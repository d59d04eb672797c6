/*
 * Holds one rent transaction (date, description, amount, balance and transaction type) and maps it
 * to and from SOAP properties. App code uses the typed getters and setters, while the SOAP layer
 * uses the index-based overrides. The date crosses that boundary as a string: it is written with
 * toString and read back with Joda-Time DateTime.parse. Amount and balance travel as Float.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class RentTransaction
	extends WcfSoapObject
{
	// <editor-fold defaultstate="collapsed" desc="Constants">
	public static final String MappingName = "RentTransaction";
	
	private static final String _datePropertyName = "Date";
	private static final String _descriptionPropertyName = "Description";
	private static final String _amountPropertyName = "Amount";
	private static final String _balancePropertyName = "Balance";
	private static final String _transactionTypePropertyName = "TransactionType";
	
	/**
	 * The indices follow the alphabetical order of the element names (Amount, Balance, Date,
	 * Description, TransactionType), not the order the name constants are declared in. _count,
	 * declared at the end of the class, must stay equal to the number of indices, 5.
	 */
	private static final int _amountIndex = 0;
	private static final int _balanceIndex = 1;
	private static final int _dateIndex = 2;
	private static final int _descriptionIndex = 3;
	private static final int _transactionTypeIndex = 4;
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public RentTransaction()
	{
		super(MappingName);
	}
	//</editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Public methods">
	public DateTime getDate() { return _date; }
	public void setDate(DateTime value) { _date = value; }
	
	public String getDescription() { return _description; }
	public void setDescription(String value) { _description = value; }

	public float getAmount() { return _amount; }
	public void setAmount(float value) { _amount = value; }
	
	public float getBalance() { return _balance; }
	public void setBalance(float value) { _balance = value; }
	
	public String getTransactionType() { return _transactionType; }
	public void setTransactionType(String value) { _transactionType = value; }
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private DateTime _date;
	private String _description;
	private float _amount;
	private float _balance;
	private String _transactionType;
	//</editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="SoapObject Overrides">
	@Override
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
		case _dateIndex:
			// The date must be set before this is read, because toString is called on it directly.
			// Joda-Time's toString gives ISO 8601 text.
			return _date.toString();
		case _descriptionIndex:
			return _description;
		case _amountIndex:
			// The float is boxed to Float, which matches the Float type declared in
			// getPropertyInfo.
			return _amount;
		case _balanceIndex:
			return _balance;
		case _transactionTypeIndex:
			return _transactionType;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		switch (propertyIndex)
		{
		case _dateIndex:
			info.name = _datePropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _descriptionIndex:
			info.name = _descriptionPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _amountIndex:
			info.name = _amountPropertyName;
			info.type = Float.class;
			break;
		case _balanceIndex:
			info.name = _balancePropertyName;
			info.type = Float.class;
			break;
		case _transactionTypeIndex:
			info.name = _transactionTypePropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
		case _dateIndex:
			// The incoming value must be a String that DateTime.parse can read, or parse throws.
			_date = DateTime.parse((String)value);
			break;
		case _descriptionIndex:
			_description = (String)value;
			break;
		case _amountIndex:
			// Unboxing needs a non-null Float: a null value throws NullPointerException, and a
			// Double or a String fails the cast.
			_amount = (Float)value;
			break;
		case _balanceIndex:
			_balance = (Float)value;
			break;
		case _transactionTypeIndex:
			_transactionType = (String)value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() { return _count; }
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constants">
	private static final int _count = 5;
	//</editor-fold>
}
