/*
 * Represents one node of the data tree: a name, an optional value, the set it belongs to and an
 * optional child set. It reads itself from an Item element, searches itself and its descendants
 * for a value, and writes itself to JSON.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTreeItem {
	public static final String XmlElementName = "Item";

	private DataTreeItemSet _childItems;
	private String _name;
	private DataTreeItemSet _parent;
	private String _value;

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}

	public boolean hasValue() {
		return !StringUtility.isNullOrEmpty(_value);
	}

	public boolean hasChildren() {
		// True whenever a child Set element was read, even an empty one.
		return (_childItems != null);
	}

	public DataTreeItemSet getChildItems() {
		return _childItems;
	}

	public DataTreeItemSet getParent() {
		return _parent;
	}

	DataTreeItem(DataTreeItemSet parent) {
		_parent = parent;
	}

	@Override
	public String toString() {
		if (hasValue()) {
			// A name Apples with value A1 gives "Apples (A1)"; a null or empty value shows the
			// name alone.
			return String.format("%1$s (%2$s)", _name, _value);
		}
		return _name;
	}

	public void loadFromXml(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, DataTree.XmlNamespace,
				XmlElementName);
		_name = parser.getAttributeValue(null, "name");
		_value = parser.getAttributeValue(null, "value");

		final int END_DOCUMENT = 1;
		final int START_TAG = 2;
		final int END_TAG = 3;
		int event = parser.next();
		while (event != END_DOCUMENT) {
			if (event == START_TAG) {
				if (DataTree.XmlNamespace.equals(parser.getNamespace())
						&& DataTreeItemSet.XmlElementName.equals(parser
								.getName())) {
					_childItems = new DataTreeItemSet(this);
					_childItems.loadFromXml(parser);
				}
			} else if (event == END_TAG
					&& DataTree.XmlNamespace.equals(parser.getNamespace())
					&& XmlElementName.equals(parser.getName())) {
				return;
			}

			event = parser.next();
		}
	}

	public DataTreeItem findItem(String value) {
		// Null-safe match checked before the children, so a matching parent wins over its
		// descendants; findItem(null) matches an item with no value attribute.
		if (_value == null ? value == null : _value.equals(value)) {
			return this;
		} else if (hasChildren()) {
			return _childItems.findItem(value);
		} else {
			return null;
		}
	}

	JSONObject saveToJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", _name);
		json.put("value", _value);
		if (hasChildren()) {
			json.put("set", _childItems.saveToJson());
		}
		return json;
	}
}
