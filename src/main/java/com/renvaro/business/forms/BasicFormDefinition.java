/*
 * Reads a form definition's identity and settings from the first Form element of an XML document
 * and keeps that element as the root for later reads. loadFromXml applies the root attributes and
 * refreshes the name and key field lists only if they were already built. It then calls the
 * loadFromXmlElement hook for subclasses. Otherwise getNameFields and getKeyFields build their
 * lists lazily from the stored root, or as empty lists when nothing has been loaded.
 */
package com.renvaro.business.forms;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BasicFormDefinition implements IFormDefinition {

    private Element _rootElement;

    /**
     * Element and attribute names used in form XML. Of these, only Form, category, NameFields,
     * NameField and KeyFields are read in this class.
     */
    public static class XmlNodeNames {
        public static final String Form = "Form";
        public static final String FormCategory = "category";
        public static final String CustomCompletionMessage = "customCompletionMessage";
        public static final String UseCustomCompletionMessage = "useCustomCompletionMessage";
        public static final String TasksNotSubmittable = "tasksNotSubmittable";
        public static final String GlobalGroups = "GlobalGroups";
        public static final String Groups = "Groups";
        public static final String ActionButtons = "ActionButtons";
        public static final String Culture = "Culture";
        public static final String TranslatableProperty = "TranslatableProperties";
        public static final String NameField = "NameField";
        public static final String NameFields = "NameFields";
        public static final String KeyFields = "KeyFields";
    }

    private UUID _id;

    @Override
    public UUID getId() {
        return _id;
    }

    private String _name;

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    private int _version;

    @Override
    public int getVersion() {
        return _version;
    }

    public void setVersion(int value) {
        _version = value;
    }

    private String _formCategory;

    public String getFormCategory() {
        return _formCategory;
    }

    public void setFormCategory(String formCategory) {
        if (formCategory != _formCategory) {
            _formCategory = formCategory;
        }
    }

    public void loadFromXml(Document xml) {
        NodeList nodes = xml.getElementsByTagName(XmlNodeNames.Form);
        // Only the first Form element anywhere in the document is used. With none, item(0) gives
        // null, nothing is loaded and earlier values stay in place.
        _rootElement = (Element) nodes.item(0);
        if (_rootElement != null) {
            loadAttributes(_rootElement);
            // Lists not yet built stay null so the getters can build them lazily from the new
            // root. Lists already built are replaced by fresh lists now, so references returned by
            // earlier getter calls keep the old contents.
            if (_nameFields != null) {
                loadNameFields(_rootElement);
            }
            if (_keyFields != null) {
                loadKeyFields(_rootElement);
            }
            loadFromXmlElement(_rootElement);
        }
    }

    protected void loadAttributes(Element formElement) {
        if (formElement.hasAttribute("id")) {
            // UUID.fromString throws IllegalArgumentException on a malformed id, and parseInt
            // below throws NumberFormatException on a non-integer version.
            _id = UUID.fromString(formElement.getAttribute("id"));
        }
        // DOM getAttribute returns an empty string, not null, for a missing attribute. So name and
        // category are overwritten on every load, with an empty string when they are absent.
        if (formElement.getAttribute("name") != null){
            _name = formElement.getAttribute("name");
        }
        if (formElement.hasAttribute("version")) {
            _version = Integer.parseInt(formElement.getAttribute("version"));
        }
        if (formElement.getAttribute(XmlNodeNames.FormCategory) != null)
        {
            _formCategory = formElement.getAttribute(XmlNodeNames.FormCategory);
        }
    }

    private List<String> _nameFields;

    @Override
    public List<String> getNameFields() {
        // Built on first call, from the stored root, or as an empty list before any load. A later
        // loadFromXml replaces the list, so call this getter again rather than holding the result.
        if (_nameFields == null) {
            createNameFields();
        }
        return _nameFields;
    }

    private List<KeyField> _keyFields;

    @Override
    public List<KeyField> getKeyFields() {
        if (_keyFields == null) {
            createKeyFields();
        }
        return _keyFields;
    }

    private void loadNameFields(Element xml){
        _nameFields = new ArrayList<String>();
        // Only the first NameFields element is read, searched among all descendants of the root.
        // Each NameField beneath it adds its name attribute in document order, duplicates
        // included. With no NameFields element the list stays empty.
        if(xml.getElementsByTagName(XmlNodeNames.NameFields).getLength() > 0) {
            NodeList nameFieldsNodes = ((Element) xml.getElementsByTagName(XmlNodeNames.NameFields).item(0)).getElementsByTagName(XmlNodeNames.NameField);
            for (int i = 0; i < nameFieldsNodes.getLength(); i += 1) {
                Element nameNode = (Element) nameFieldsNodes.item(i);
                _nameFields.add((nameNode.getAttribute("name")));
            }
        }
    }

    private void loadKeyFields(Element xml){
        _keyFields = new ArrayList<KeyField>();
        if(xml.getElementsByTagName(XmlNodeNames.KeyFields).getLength() > 0) {
            NodeList keyFieldsNodes = ((Element) xml.getElementsByTagName(XmlNodeNames.KeyFields).item(0)).getElementsByTagName(KeyField.XmlElementName);
            for (int i = 0; i < keyFieldsNodes.getLength(); ++i){
                Element keyFieldNode = (Element) keyFieldsNodes.item(i);
                // Each KeyField element under the first KeyFields element is parsed by
                // KeyField.loadXml, in document order.
                _keyFields.add(createKeyField(keyFieldNode));
            }
        }
    }


    private KeyField createKeyField(Element element) {
        KeyField matchingKeyField = new KeyField();
        matchingKeyField.loadXml(element);
        return matchingKeyField;
    }

    private void createKeyFields() {
        if (_rootElement == null) {
            _keyFields = new ArrayList<KeyField>();
        } else {
            loadKeyFields(_rootElement);
        }
    }

    private void createNameFields() {
        if (_rootElement == null) {
            _nameFields = new ArrayList<String>();
        } else {
            loadNameFields(_rootElement);
        }
    }

    protected Element getRootElement(){
        return _rootElement;
    }

    /**
     * Subclass hook, called last by loadFromXml with the same Form element, after the attributes
     * and field lists are loaded; it does nothing here.
     */
    protected void loadFromXmlElement(Element xml) {
    }

}
