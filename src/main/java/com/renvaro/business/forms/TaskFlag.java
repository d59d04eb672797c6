/*
 * Represents a named flag on a task with a description. It is built from a JSON object, a DOM
 * element or a pull parser positioned on its tag, and written back as a Flag element or a JSON
 * object. Both fields start as empty strings, and each constructor overwrites them only with
 * values it finds, so none of these sources leaves a field null.
 */
package com.renvaro.business.forms;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TaskFlag {
    private static final String DescriptionAttributeName = "description";
    private String _name = "";
    private String _description = "";

    public TaskFlag(JSONObject jsonObject) {
        // optString returns an empty string for a missing name, and a JSON null description keeps
        // the default empty string.
        String name = jsonObject.optString(TaskJsonNames.Name);
        String description = jsonObject.isNull(TaskFlag.DescriptionAttributeName) ? null : jsonObject.optString(TaskFlag.DescriptionAttributeName);
        if (name != null) {
            this._name = name;
        }
        if (description != null) {
            this._description = description;
        }
    }


    public TaskFlag(Element element) {
        String name = element.getAttribute(TaskJsonNames.Name);
        String description = element.getAttribute(TaskFlag.DescriptionAttributeName);
        if (name != null) {
            this._name = name;
        }
        if (description != null) {
            this._description = description;
        }
    }

    public TaskFlag(XmlPullParser reader) {
        int eventType;
        try {
            eventType = reader.getEventType();
            // Reads attributes only when the parser sits on a start tag, and does not advance it,
            // so the caller keeps control of the parser's position. On any other event both fields
            // stay empty.
            if (eventType == XmlPullParser.START_TAG) {
                String name = reader.getAttributeValue(null, TaskJsonNames.Name);
                if (name != null){
                    this._name = name;
                }
                String description = reader.getAttributeValue(null, TaskFlag.DescriptionAttributeName);
                if (description != null){
                    this._description = description;
                }
            }
        } catch (XmlPullParserException e) {
            // A failing getEventType resets both fields to empty strings instead of propagating
            // the exception.
            _name = "";
            _description = "";
        }


    }


    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public String getIconFileName() {
        // For example, a flag named "Urgent" gives "TaskFlag-Urgent".
        return "TaskFlag-" + getName();
    }

    public Element saveToXml(Document document) {
        Element element = document.createElement("Flag");
        // Uses the same name and description keys as the JSON form, so each matching constructor
        // can read back what was written.
        element.setAttribute(TaskJsonNames.Name, _name);
        element.setAttribute(TaskFlag.DescriptionAttributeName, _description);
        return element;
    }

    public JSONObject saveToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(TaskJsonNames.Name, _name);
        jsonObject.put(TaskFlag.DescriptionAttributeName, _description);
        return jsonObject;
    }
}
