/*
 * Loads doorstep schedule data from XML, either from a raw Android resource or from a named
 * resource file, and exposes the resulting item set. Both constructors end in the reader-based
 * loadFromXml. That method checks the DoorStopSchedules root, reads its name attribute and lets a
 * DoorstepScheduleItemSet parse each Schedules child. The static namespace helpers are shared by
 * the item and set parsers; while XML_REQUIRES_NAMESPACE is false, namespaces are ignored
 * throughout.
 */
package com.renvaro.business.forms.datasources;

import android.util.Xml;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.BOMInputStream;
import com.renvaro.common.StringUtility;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoorstepSchedules implements IDataSource
{
	public static final boolean XML_REQUIRES_NAMESPACE = false;
	
	private static final String XmlNamespace = "http://schemas.example/Schemas/DoorStopSchedulesXmlSchema/1.0/";	
	private static final String XmlElementName = "DoorStopSchedules";

	private String _name;
	private boolean _isLoaded; 
	private String _loadError;

	public boolean isLoaded()
	{
		return _isLoaded;
	}
	
	public String getLoadError()
	{
		return _loadError;
	}
	
	/**
	 * Starts as an empty set, so a source that never reads a Schedules element still answers
	 * queries with no items.
	 */
	private DoorstepScheduleItemSet _items = new DoorstepScheduleItemSet();
		
	public String getName() 
	{
		return _name;
	}

	/**
	 * Failures while loading are only printed here, so isLoaded stays false and getLoadError
	 * returns null.
	 */
	public DoorstepSchedules(int resourceId)
	{
		InputStreamReader streamReader = null;

		try
		{
			InputStream stream = ApplicationBase.getGlobalContext().getResources().openRawResource(resourceId);
	    	streamReader = new InputStreamReader(stream);
	    	loadFromXml(streamReader);
		}
	    catch (Exception e)
		{
	    	e.printStackTrace();
		}
		finally
		{
			if (streamReader != null)
			{			
				try
				{
				 	streamReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public DoorstepSchedules(String resourceName)
	{
		loadFromXml(resourceName);
	}
	
	/**
	 * Sets _loadError from string resources in each failure case: no name, no such resource, or
	 * any error while reading. In the last case the items are also reset to an empty set.
	 */
	private void loadFromXml(String resourceName)
	{
		if (StringUtility.isNullOrEmpty(resourceName) )
		{
			_isLoaded = false;
			_loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_no_datasource_defined);
			return;
		}
		
		if (ResourceFileManager.resourceExists(resourceName))
		{
			InputStreamReader streamReader = null;
			File file = null;
			
			try
			{
				file = ResourceFileManager.getResourceFileName(resourceName);
				BOMInputStream stream = new BOMInputStream(new FileInputStream(file));
				stream.skipBOM();
				streamReader = new InputStreamReader(stream);
				loadFromXml(streamReader);
			}
			catch (Throwable ex)
			{
				EventLog.logException(ex, "Error loading Schedules " + resourceName, ((file == null) ? resourceName : file.getPath()));
				_items = new DoorstepScheduleItemSet();
				_isLoaded = false;
				_loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_failed_to_load_datasource, resourceName, ex.getMessage());
			}
			finally
			{
				if (streamReader != null)
				{			
					try
					{
						streamReader.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		else
		{
			_isLoaded = false;
			_loadError = ApplicationBase.getGlobalContext().getString(R.string.forms_datasource_not_found, resourceName);
		}
	}
	
	/**
	 * The first event from next must be the DoorStopSchedules start tag, or require throws. The
	 * loop then runs to the end of the document. Each Schedules element replaces _items, so with
	 * several the last one wins, and _isLoaded becomes true only after the whole document is read.
	 */
	private void loadFromXml(InputStreamReader streamReader) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = createPullParser(streamReader);
		
		parser.next();
		
		// The XML pull parser is positioned on the start tag of the DoorStopSchedules element.
		// Verify this is the case.
		parser.require(XmlPullParser.START_TAG, getXmlNamespace(), XmlElementName);
		
		_name = parser.getAttributeValue(null,  "name");
		
		while (true)
		{
			int eventType = parser.next(); 
			
			if (eventType == XmlPullParser.END_DOCUMENT)
				break;
			
			if (eventType == XmlPullParser.START_TAG)
			{
				if (!DoorstepSchedules.checkNamespace(parser.getNamespace()))
					continue;

				if (DoorstepScheduleItemSet.XmlElementName.equals(parser.getName()))
				{
					_items = new DoorstepScheduleItemSet();
					_items.loadFromXml(parser);
					continue;
				}
			}		
		}
		
		_isLoaded = true;
	}
	
	private XmlPullParser createPullParser(InputStreamReader streamReader)
		throws XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(streamReader);
		return parser;
	}
	
	public DoorstepScheduleItemSet getItems()
	{
		return _items;
	}
	
	public DoorstepScheduleItem findMatchForLevels(String... levels)
	{
		return _items.findMatchForLevels(levels);
	}	
	
	/**
	 * Always true while XML_REQUIRES_NAMESPACE is false; otherwise only the schema namespace
	 * passes.
	 */
	public static final boolean checkNamespace(String s)
	{
		if (XML_REQUIRES_NAMESPACE)
			return getXmlNamespace().equals(s);
		else
			return true;			
	}

	/**
	 * A null namespace makes XmlPullParser.require skip its namespace check, which is how parsing
	 * works without namespaces.
	 */
	public static final String getXmlNamespace()
	{
		if (XML_REQUIRES_NAMESPACE)
			return XmlNamespace;
		else
			return null;			
	}
}
