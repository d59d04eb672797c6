/*
 * Names a form field that acts as a key, with an optional display name and an isCall switch,
 * readable from and writable to a KeyField XML element. Each setter fires a property-changed event
 * only when the value actually changes and listeners are registered. Equality and hashing use the
 * name alone.
 */
package com.renvaro.business.forms;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;

import java.beans.PropertyChangeEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KeyField implements INotifyPropertyChanged {
    private static final String _namePropertyName = "Name";

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        // name must not be null, since equals is called on it; the same holds for setDisplayName.
        if (!name.equals(_name)) {
            _name = name;
            onPropertyChanged(_namePropertyName);
        }
    }

    private String _name;

    private static final String _displayNamePropertyName = "DisplayName";

    public String getDisplayName() {
        // A null or empty display name falls back to the name, so callers get the name as the
        // label.
        return StringUtility.isNullOrEmpty(_displayName) ? getName() : _displayName;
    }

    public void setDisplayName(String name) {
        if (!name.equals(_displayName)) {
            _displayName = name;
            onPropertyChanged(_displayNamePropertyName);
        }
    }

    private String _displayName;

    private static final String _isCallPropertyName = "IsCall";

    public boolean isCall() {
        return _isCall;
    }

    public void setIsCall(boolean isCall) {
        if (isCall != _isCall) {
            _isCall = isCall;
            onPropertyChanged(_isCallPropertyName);
        }
    }

    private boolean _isCall;

    /**
     * Goes through the setters, but no listener can be registered yet, so the change events reach
     * no one.
     */
    public KeyField(String name, boolean isCall) {
        this.setName(name);
        setIsCall(isCall);
    }

    public KeyField(String name) {
        this(name, false);
    }

    public KeyField() {
    }

    public Element saveXml(Document doc) {
        Element element = doc.createElement(KeyField.XmlElementName);
        element.setAttribute("name", getName());
        element.setAttribute(_isCallXmlAttribute, Boolean.toString(isCall()));

        // Because getDisplayName falls back to the name, this writes displayName even when none
        // was set. For example, name "Ref" with no display name gives displayName="Ref", which
        // reloads as an explicit display name.
        if (!StringUtility.isNullOrEmpty(getDisplayName())) {
            element.setAttribute(_displayNameXmlAttribute, getDisplayName());
        }
        return element;
    }

    public static final String XmlElementName = "KeyField";
    private static final String _isCallXmlAttribute = "isCall";
    private static final String _displayNameXmlAttribute = "displayName";

    public void loadXml(Element keyField) {
        setName(keyField.getAttribute("name"));
        String isCall = keyField.getAttribute(_isCallXmlAttribute);
        // DOM getAttribute returns an empty string for a missing attribute. So a missing isCall
        // parses to false, and a missing displayName is stored as empty, which then falls back to
        // the name.
        if (isCall != null) {
            setIsCall(Boolean.parseBoolean(isCall));
        }
        String displayName = keyField.getAttribute(_displayNameXmlAttribute);
        if (displayName != null) {
            setDisplayName(displayName);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two key fields with the same name but different display names or isCall values compare
        // equal, which keeps equals consistent with hashCode.
        if (o == null) return false;
        return ((KeyField) o).getName().equals(getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();

    private void onPropertyChanged(String property) {
        if (_propertyChangedSupport.hasListeners()) {
            // Old and new values are passed as null, so listeners learn only which property
            // changed, by a name such as "IsCall".
            _propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, property, null, null));
        }
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        _propertyChangedSupport.registerListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        _propertyChangedSupport.unregisterListener(listener);
    }
}
