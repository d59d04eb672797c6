/*
 * Base for form elements that fill their own properties and formulas from XML and raise
 * property-change events. loadFromXml takes the first Properties element and passes each
 * Property's Value text to loadPropertyValue. That method finds a setter by XML name in the map
 * FormElementFactory builds for the concrete class and calls it through reflection. A Formula
 * child is parsed and kept in the formula dictionary under its property name. After loading,
 * createFormulas builds a runtime formula for each stored formula against a data container, and
 * clearFormulas clears them again.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.Guard;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.formelements.reflection.AnnotatedSetterMethod;
import com.renvaro.forms.formelements.reflection.ReflectionUtils;
import com.renvaro.forms.formula.Formula;
import com.renvaro.forms.formula.FormulaDictionary;
import com.renvaro.forms.formula.IFormulaTarget;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormDefinitionItemContainer;
import com.renvaro.forms.structure.FullFormDefinition;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.ITranslatable;
import com.renvaro.forms.structure.TranslatablePropertyValue;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class FormElementDataObject implements INotifyPropertyChanged, ITranslatable, IFormulaTarget,
        IFormElement {
    private static final String NameXmlAttribute = "name";
    private static final String PropertiesXmlElement = "Properties";
    private static final String PropertyXmlElement = "Property";

    private static final String ValueXmlElement = "Value";
    private String _id;
    private FormulaDictionary _formulaDictionary = new FormulaDictionary();
    private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();

    public IFormItemContainer getContainer() {
        return _container;
    }

    /**
     * Gives a container for this element. Needed to get form definitions etc
     */
    private IFormItemContainer _container;

    private FullFormDefinition _formDefinition;

    protected FullFormDefinition getFormDefinition() {
        return _formDefinition;
    }

    /**
     * The container must be a FormDefinitionItemContainer, because the form definition is read
     * through that cast; any other implementation throws ClassCastException. A null container is
     * rejected first by the guard.
     */
    protected FormElementDataObject(IFormItemContainer container) {
        Guard.argumentNotNull(container, "container");
        this._container = container;
        this._formDefinition = ((FormDefinitionItemContainer) container).getFormDefinition();
    }

    @Override
    public void loadFromXml(Element element) {
        // Takes the first Properties element at any depth below the given element, in document
        // order. The element is expected to have one, since a missing one passes null on.
        loadPropertiesFromXml((Element) element.getElementsByTagName(PropertiesXmlElement).item(0));
    }

    /**
     * Loads values for the property.
     *
     * @param name  Name in xml
     * @param value Value loaded from xml, non-null
     */
    protected final void loadPropertyValue(String name, String value) {
        // The factory singleton maps XML names to setters marked with ElementPropertySetter; for
        // example "id" maps to setId. A class with no map is an error. An unknown name is only
        // logged as a warning and its value dropped, so loading goes on with the next property.
        FormElementFactory elementFactory = FormElementFactory.getInstance();
        @SuppressWarnings("null")
        Map<String, AnnotatedSetterMethod> setterMap = elementFactory
                .getSetterMapForElement(this);
        if (setterMap == null)
        {
            throw new IllegalStateException("No setter map for " + this.getClass() + "; is the class annotated?");
        }
        AnnotatedSetterMethod setterMethod = setterMap.get(name);
        if (setterMethod != null) {
            ReflectionUtils.callSetterForProperty(this, setterMethod, value);
        } else {
            EventLog.addLogEntry(LogSeverity.Warning, "No setter found for XML name " + name + " on "
                    + this.getClass() + "; is the method annotated?");
        }
    }

    private void loadPropertiesFromXml(Element propertiesElement) {
        NodeList properties = propertiesElement.getElementsByTagName(PropertyXmlElement);

        // getElementsByTagName matches Property elements at any depth, so each one below
        // Properties is visited in document order.
        for (int i = 0; i < properties.getLength(); i++) {
            Element propertyElement = (Element) properties.item(i);

            // Each Property needs a Value element. An empty Value has no child nodes and is
            // skipped, so the property keeps its default. Otherwise the text of the first child is
            // passed on, so <Value>true</Value> gives "true".
            if (propertyElement.getElementsByTagName(ValueXmlElement).item(0).getChildNodes().getLength() > 0) {
                loadPropertyValue(propertyElement.getAttribute(NameXmlAttribute), propertyElement
                        .getElementsByTagName(ValueXmlElement).item(0).getFirstChild().getTextContent());
            }
            // Handle formula element here:
            NodeList formulaElement = propertyElement.getElementsByTagName("Formula");
            // Only the first Formula element of a property is read, and a null parse result is
            // ignored. A stored formula is keyed by the property name it reports, not by the
            // Property element's name attribute.
            if (formulaElement.getLength() > 0) {
                Formula formula = Formula.createFormulaFromXml(this, (Element)formulaElement.item(0));
                if (formula != null) {
                    _formulaDictionary.setFormula(formula.getPropertyName(), formula);
                }
            }

        }
    }

    public Collection<Formula> getFormulae() {
        return _formulaDictionary.getFormulae();
    }

    /**
     * Checks whether a formula is defined for the specific property name.
     */
    public boolean isFormulaDefined(String propertyName) {
        return _formulaDictionary.containsFormula(propertyName);
    }

    /**
     * Gets or sets a unique identifier for this element.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Gets or sets a unique identifier for this element.
     */
    @ElementPropertySetter(xmlName="id")
    public void setId(String value) {
        this._id = value;
    }

    public void createFormulas(String runtimeName, FormDataContainer formDataSource) {
        if (_formulaDictionary.getCount() > 0) {
            for (Formula formula : _formulaDictionary.getFormulae()) {
                formula.createRuntimeFormula(runtimeName, this, formDataSource);
            }
        }
    }

    public void clearFormulas() {
        if (_formulaDictionary.getCount() > 0) {
            for (Formula formula : _formulaDictionary.getFormulae()) {
                formula.clearRuntimeFormula();
            }
        }
    }



    /**
     * PropertyChanged event indicating that a property belonging to a specific block has changed.
     *
     * @param propertyName Name of the property that has changed.
     */
    protected void onFormItemPropertyChanged(String propertyName) {

    }

    /**
     * PropertyChanged event indicating that a property belonging to a specific block has changed.
     *
     * @param propertyName Name of the property that has changed.
     */
    protected void onElementPropertyChanged(String propertyName) {
        // Old and new values are sent as null, so listeners learn only which property changed and
        // must read the value back. No event object is built when nobody listens.
        if (this._propertyChangedSupport.hasListeners()) {
            this._propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyName, null, null));
        }
    }

    public List<TranslatablePropertyValue> getTranslatableProperties() {
        // A new empty list is built on each call, so a caller may change it without touching the
        // element.
        return new ArrayList<TranslatablePropertyValue>();
    }

    public void registerPropertyChangedListener(PropertyChangedListener propertyChangedListener) {
    }

    public void unregisterPropertyChangedListener(PropertyChangedListener propertyChangedListener) {
    }
}
