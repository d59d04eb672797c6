/*
 * Builds a flat list of name/value pairs from an XML list resource and exposes it for lookup and
 * JSON export. The constructor resolves the resource through ResourceFileManager, opens the file
 * and streams it through a pull parser. Each Item element in the list namespace becomes one pair,
 * read from its Name child and then its Value child. If loading fails, whatever was read is
 * replaced with a single pair whose name is a localized error text and whose value is empty. A
 * missing resource gives a similar placeholder pair, so callers get one item to show instead of an
 * exception.
 */
package com.renvaro.business.forms.datasources;

import android.util.Xml;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.common.BOMInputStream;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataList implements IDataSource {
	private static final String ItemElementName = "Item";
	private static final String NameElementName = "Name";
	private static final String ValueElementName = "Value";

	/**
	 * Filled once by the constructor and returned as is by getItems, so changes made through that
	 * list show up in later lookups and JSON output.
	 */
	private List<NameValuePair> _items = new ArrayList<NameValuePair>();

	public static final String XmlNamespace = "http://1stTouch.com/Schemas/ListXmlSchema/1.0/";

	public DataList(String listResourceName) {
		load(listResourceName);
	}

	private void load(String listResourceName) {
		if (ResourceFileManager.resourceExists(listResourceName)) {
			File listFile = null;
			try {
				listFile = ResourceFileManager
						.getResourceFileName(listResourceName);
				loadItemsFromFile(listFile);
			} catch (Throwable e) {
				EventLog.logException(e, "Error loading DataList "
						+ listResourceName, listFile != null ? listFile
						.getPath() : null);
				// Clears pairs added before the failure so the list holds only the error entry.
				_items.clear();
				String errorMessage = ApplicationBase.getGlobalContext()
						.getString(R.string.forms_datasource_error);
				_items.add(new NameValuePair(errorMessage, ""));
			}
		} else {
			String noDataSourceMessage = ApplicationBase.getGlobalContext()
					.getString(R.string.forms_no_datasource);
			_items.add(new NameValuePair(noDataSourceMessage, ""));
		}
	}

	private void loadItemsFromFile(File listFile)
			throws XmlPullParserException, IOException {
		InputStreamReader reader = null;
		BOMInputStream in = null;
		try {
			in = new BOMInputStream(new FileInputStream(listFile));
			// Called before the reader wraps the stream, so whatever skipBOM consumes never
			// reaches the character decoder or the parser.
			in.skipBOM();
			reader = new InputStreamReader(in);
			XmlPullParser parser = createParser(reader);
			loadItems(parser);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// Do nothing.
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Do nothing.
				}
			}
		}
	}

	private XmlPullParser createParser(Reader reader)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		return parser;
	}

	private void loadItems(final XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// These literals match XmlPullParser.END_DOCUMENT (1) and START_TAG (2).
		final int END_DOCUMENT = 1;
		int event = parser.next();
		while (event != END_DOCUMENT) {
			final int START_TAG = 2;
			// Only Item start tags in the list namespace trigger a read; other elements and text
			// are stepped over.
			if ((event == START_TAG) && (isItemTag(parser))) {
				createItem(parser);
			}
			event = parser.next();
		}
	}

	private void createItem(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Order matters: Name must be the next tag after the Item start, then Value; otherwise
		// require throws and load falls back to the error entry.
		final String name = getStringElementValue(parser, NameElementName);
		final String value = getStringElementValue(parser, ValueElementName);
		NameValuePair item = new NameValuePair(name, value);
		_items.add(item);
	}

	private String getStringElementValue(XmlPullParser parser, String tagName)
			throws XmlPullParserException, IOException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, XmlNamespace, tagName);
		// Stays empty for an element with no text, so an empty Value gives the pair an empty
		// value; when there are several text events, only the last one is kept.
		String result = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				result = parser.getText();
			}
		}
		parser.require(XmlPullParser.END_TAG, XmlNamespace, tagName);
		return result;
	}

	private boolean isItemTag(XmlPullParser parser) {
		return XmlNamespace.equals(parser.getNamespace())
				&& ItemElementName.equals(parser.getName());
	}

	public List<NameValuePair> getItems() {
		return _items;
	}

	/**
	 * Produces {"list":[{"name":...,"value":...}, ...]} in list order.
	 */
	public JSONObject saveToJson() throws JSONException {
		JSONArray items = new JSONArray();
		for (NameValuePair item : _items) {
			JSONObject itemValue = new JSONObject();
			itemValue.put("name", item.getName());
			itemValue.put("value", item.getValue());
			items.put(itemValue);
		}
		JSONObject json = new JSONObject();
		json.put("list", items);
		return json;
	}

	/**
	 * Returns the first pair in list order whose value equals the argument, or null; value must
	 * not be null because equals is called on it.
	 */
	public NameValuePair findItemWithValue(String value) {
		for (NameValuePair item : _items) {
			if (value.equals(item.getValue())) {
				return item;
			}
		}
		return null;
	}
}
