/*
 * Holds the ordered items of one Set element, the set being the list itself, along with the set's
 * name and the item that owns it. A root set has no owning item. Loading, value lookup, flattening
 * and JSON export each walk the items in document order and recurse into child sets.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.business.forms.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTreeItemSet extends ArrayList<DataTreeItem> {
	private static final long serialVersionUID = -3067521160794710979L;

	public static final String XmlElementName = "Set";

	private String _name;
	private DataTreeItem _parent;

	public String getName() {
		return _name;
	}

	public DataTreeItem getParent() {
		return _parent;
	}

	public boolean isRoot() {
		return (_parent == null);
	}

	DataTreeItemSet() {

	}

	DataTreeItemSet(DataTreeItem parent) {
		_parent = parent;
	}

	@Override
	public String toString() {
		return _name;
	}

	public void loadFromXml(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, DataTree.XmlNamespace,
				XmlElementName);
		_name = parser.getAttributeValue(null, "name");

		final int END_DOCUMENT = 1;
		final int START_TAG = 2;
		final int END_TAG = 3;
		int event = parser.next();
		while (event != END_DOCUMENT) {
			if (event == START_TAG) {
				if (DataTree.XmlNamespace.equals(parser.getNamespace())
						&& DataTreeItem.XmlElementName.equals(parser.getName())) {
					// Each item is parsed through its own end tag before it is added, so items
					// keep document order.
					final DataTreeItem item = new DataTreeItem(this);
					item.loadFromXml(parser);
					add(item);
				}
			} else if (event == END_TAG
					&& DataTree.XmlNamespace.equals(parser.getNamespace())
					&& XmlElementName.equals(parser.getName())) {
				return;
			}

			event = parser.next();
		}
	}

	/**
	 * Searches depth-first in list order and returns the first match found in any item's subtree,
	 * or null.
	 */
	public DataTreeItem findItem(String value) {
		for (DataTreeItem item : this) {
			final DataTreeItem result = item.findItem(value);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Appends a pre-order flattening of every item with a non-empty value to the caller's list. A
	 * parent P=1 with child C=2 adds P and then C. Items without a value are skipped, but their
	 * children are still visited.
	 */
	void addAllItemsWithValue(List<NameValuePair> items) {
		for (DataTreeItem item : this) {
			if (item.hasValue()) {
				items.add(new NameValuePair(item.getName(), item.getValue()));
			}
			if (item.hasChildren()) {
				item.getChildItems().addAllItemsWithValue(items);
			}
		}
	}

	JSONObject saveToJson() throws JSONException {
		JSONArray items = new JSONArray();
		for (DataTreeItem item : this) {
			items.put(item.saveToJson());
		}
		JSONObject json = new JSONObject();
		json.put("name", _name);
		json.put("items", items);
		return json;
	}
}
