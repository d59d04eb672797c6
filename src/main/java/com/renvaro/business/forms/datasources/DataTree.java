/*
 * Loads a hierarchical data source from XML and exposes its name, its root set of items, and
 * lookup and JSON export over them. The DataTree root element supplies the tree name through its
 * name attribute. Set and Item elements then recursively build DataTreeItemSet and DataTreeItem
 * objects that point back at their parents. The tree can come from a named resource file or from a
 * raw Android resource. For a named file, failures are stored as a localized load error instead of
 * being thrown, and isLoaded reports whether parsing finished.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTree implements IDataSource {
	private static final String XmlElementName = "DataTree";
	public static final String XmlNamespace = "http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/";

	private boolean _isLoaded;
	private String _loadError;
	private String _name;
	private DataTreeItemSet _root;

	public boolean isLoaded() {
		return _isLoaded;
	}

	public String getLoadError() {
		return _loadError;
	}

	public String getName() {
		return _name;
	}

	public DataTreeItemSet getRoot() {
		return _root;
	}

	public DataTree(String listResourceName) {
		loadFromXml(listResourceName);
	}

	/**
	 * Any failure here is only printed, leaving isLoaded false and the load error null, unlike the
	 * named-resource constructor.
	 */
	public DataTree(int resourceId) {
		InputStreamReader reader = null;
		try {
			final InputStream is = ApplicationBase.getGlobalContext()
					.getResources().openRawResource(resourceId);
			reader = new InputStreamReader(is);
			loadFromXml(reader);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void loadFromXml(String listResourceName) {
		// An empty or null name, a missing resource and a parse failure each set a different
		// localized load error.
		if (StringUtility.isNullOrEmpty(listResourceName)) {
			_isLoaded = false;
			_loadError = ApplicationBase.getGlobalContext().getString(
					R.string.forms_no_datasource_defined);
		} else {
			if (ResourceFileManager.resourceExists(listResourceName)) {
				InputStreamReader reader = null;
				File listFile = null;
				try {
					listFile = ResourceFileManager
							.getResourceFileName(listResourceName);
					BOMInputStream in = new BOMInputStream(new FileInputStream(
							listFile));
					in.skipBOM();
					reader = new InputStreamReader(in);
					loadFromXml(reader);
				} catch (Throwable e) {
					EventLog.logException(e, "Error loading DataTree "
							+ listResourceName, listFile != null ? listFile
							.getPath() : listResourceName);
					// Discards a partly built tree so a failed load leaves no root.
					_root = null;
					_isLoaded = false;
					_loadError = ApplicationBase.getGlobalContext().getString(
							R.string.forms_failed_to_load_datasource,
							listResourceName, e.getMessage());
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							// Do nothing.
						}
					}
				}
			} else {
				_isLoaded = false;
				_loadError = ApplicationBase.getGlobalContext().getString(
						R.string.forms_datasource_not_found, listResourceName);
			}
		}
	}

	private void loadFromXml(InputStreamReader reader)
			throws XmlPullParserException, IOException {
		final XmlPullParser parser = createPullParser(reader);
		parser.next();
		// The first parsed event must be the DataTree start tag in this namespace, or require
		// throws.
		parser.require(XmlPullParser.START_TAG, XmlNamespace, XmlElementName);
		_name = parser.getAttributeValue(null, "name");
		final int END_DOCUMENT = 1;
		int event = parser.next();
		while (event != END_DOCUMENT) {
			final int START_TAG = 2;
			if (event == START_TAG) {
				// Scanning continues to the end of the document after the root set returns, so a
				// later Set element in the namespace replaces the root.
				if (XmlNamespace.equals(parser.getNamespace())
						&& DataTreeItemSet.XmlElementName.equals(parser
								.getName())) {
					_root = new DataTreeItemSet();
					_root.loadFromXml(parser);
				}
			}
			event = parser.next();
		}

		// Reached only when the whole document parsed without an exception.
		_isLoaded = true;
	}

	private XmlPullParser createPullParser(InputStreamReader reader)
			throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		return parser;
	}

	public DataTreeItem findItem(String value) {
		// Without a root, every lookup returns null.
		return (_root == null) ? null : _root.findItem(value);
	}

	public JSONObject saveToJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", _name);
		// With no root the value is null, which org.json's put treats as removing the key, so
		// "set" is then absent.
		json.put("set", _root == null ? null : _root.saveToJson());
		return json;

	}
}
