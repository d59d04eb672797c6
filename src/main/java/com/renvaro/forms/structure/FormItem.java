/*
 * Abstract base for a named, typed form item held by a container, carrying read-only state,
 * validity, invalid text, description and formulas keyed by property name; subclasses supply the
 * type names, value string, validator and value setting. The validity, invalid text and
 * description setters raise change events to registered listeners. Items round-trip through XML:
 * saveToXml writes attributes plus a Properties element built by getPropertiesXml and
 * getPropertyElement, and loadFromXml reads them back through loadPropertiesFromXml and
 * loadPropertyValue, restoring formulas as well. FormDataContainer clones its items with clone and
 * then calls setDataContainer, after which createFormulas binds the formulas to that data
 * container and clearFormulas releases them.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.business.forms.exceptions.FormItemTypeMismatchException;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.SimpleFormItemValidator;
import com.renvaro.forms.formula.Formula;
import com.renvaro.forms.formula.FormulaDictionary;
import com.renvaro.forms.formula.IFormulaTarget;
import com.renvaro.forms.utils.NameValidator;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class FormItem implements INotifyPropertyChanged, IFormulaTarget {
    public static final String XmlElementName = "FormItem";
    public static final String NameSeparator = ".";
	protected static final String ValueXmlElement = "Value";
    public static final String DescriptionPropertyName = "Description";
    public static final String IsValidPropertyName = "IsValid";
    public static final String InvalidTextPropertyName = "InvalidText";

    /**
     * Bounds passed to NameValidator for every name check done through validateName.
     */
    private static final int _minNameLength = 2;
    private static final int _maxNameLength = 50;

	/**
	 * Null until setDataContainer is called; clone does not copy it, so a clone starts without
	 * one.
	 */
	private FormDataContainer _dataContainer;
    private IFormItemValidator _simpleValidator;
    /**
     * Both validators are created lazily on the first validate call and reused afterwards.
     */
    private IFormItemValidator _validator;
	private FormulaDictionary _formulaDictionary = new FormulaDictionary();
    private boolean _isValid = true;
    private String _invalidText = "";
    private String _name;
    private boolean _readOnly;
    private String _description = "";
    private IFormItemContainer _container;

    private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();

    /**
     * Subclasses must keep a (String, IFormItemContainer) constructor, because clone locates it by
     * reflection. The name is not validated here; only setName checks it.
     */
    protected FormItem (final String name, final IFormItemContainer container) {
    	if (container == null) {
    		throw new IllegalArgumentException("A form Item must have a container");
    	}

        _container = container;

        _name = name;
    }

    public String getName(){
        return _name;
    }

    public void setName(final String value) {
		// Validation runs before assignment, so a rejected name throws and leaves the current name
		// unchanged.
		validateNewName(value);
		_name = value;
	}

    public static void validateName(final String name)
    {
        NameValidator.validateName(name, _minNameLength, _maxNameLength);
    }

    private void validateNewName(final String name)
    {
        //Check name is valid and not in use in container
        validateName(name);

        // Finding this same item is allowed, so setting an item's name to its current value passes
        // the uniqueness check.
        FormItem formItem = _container.findFormItem(name);
        if (formItem != null && formItem != this)
        {
            throw new IllegalArgumentException(
                String.format("A form item named '%1$s' already exists", name) 
            );
        }
    }
    
    /**
     * Gets a value that determines if this field should be modifiable
     * @return ReadOnly status of the field
     */
    public boolean isReadOnly()
    {
        return _readOnly;
    }

    /**
     * Sets a value that determines if this field should be modifiable
     * @param value readonly status of the field
     */
    public void setReadOnly(boolean value)
    {
        _readOnly = value;
    }

    public IFormItemContainer getContainer(){
        return _container;
    }

    /**
     * Gets the fully qualified name of the form item
     * @return the fully qualifed name of the form item
     */
    public String getQualifiedName() {
    	// Example: container name "Page1" and item name "Age" give "Page1.Age"; a null or empty
    	// container name gives just "Age".
    	if (!StringUtility.isNullOrEmpty(_container.getName())) {
    		return _container.getName() + NameSeparator + _name;
    	} else {
    		return _name;
    	}
    }

    /**
     * Gets a value that determine whether the form item passes validation
     * @remarks True if the form item passed validation; otherwise false
     * @return passed status
     */
    public boolean isValid() {
        return _isValid;
    }

    public void setValid(final boolean isValid)
    {
        // Listeners are notified only when the flag actually changes.
        if (isValid != _isValid)
        {
            _isValid = isValid;
            this.onPropertyChanged(FormItem.IsValidPropertyName);
        }
    }

    public String getInvalidText()  {
        return _invalidText;
    }
    
    public void setInvalidText(final String text)  {
		// The change event fires only when the new reference differs from the current one; passing
		// the same string object is silent.
		if (text != _invalidText) {
			_invalidText = text;
		    this.onPropertyChanged(FormItem.InvalidTextPropertyName);
		}
	}
    
    /**
     * Checks if a formula is defined for the specified property
     * @param propertyName the name of the property to check
     * @return true if a formula is defined for a property; otherwise false
     */
    public boolean isFormulaDefined(String propertyName)
    {
        return _formulaDictionary.containsFormula(propertyName);
    }

    /**
     * Gets the formula for a modifiable property, or null if no formula exists
     * @param propertyName the name of the property to retrieve a formula for
     * @return the formula, or null if no formula exists
     */
    public Formula getFormula(String propertyName)
    {
        return _formulaDictionary.getFormula(propertyName);
    }

    public String getDescription()
    {
        return _description;
    }
    public void setDescription(final String description)
    {
        if (description != _description)
        {
            _description = description;
            this.onPropertyChanged("Description");
        }
    }

    public abstract String getTypeName();
    
    protected abstract String getValueString();
    
    public abstract String getUnderlyingTypeName();

    public void initialiseValue() {
    	// default implementation
    }
    
    public abstract String getDisplayTypeName();

    /**
     * Create a new IFormItemValidator that validates the form item content according to its type and defined rules
     * @return an IFormItemValidator
     */
    protected abstract IFormItemValidator createValidator();

    public abstract void setValue(FormDataItem dataItem);
    

    public void createFormulas(String formulaNameSpace, FormDataContainer dataContainer)
    {
    	// With no formulas defined the loop is skipped; otherwise each formula builds its runtime
    	// form with this item as its target against the given data container.
    	if (_formulaDictionary.getCount() > 0) {
	        for (Formula formula : _formulaDictionary.getFormulae())
	        {
	            formula.createRuntimeFormula(formulaNameSpace, this, dataContainer);
	        }
    	}
    }

    public void clearFormulas()
    {
        if (_formulaDictionary.getCount() > 0)
        {
            for (Formula formula : _formulaDictionary.getFormulae())
            {
            	formula.clearRuntimeFormula();
            }
        }
    }
    
    public FormItem clone()
    {
        FormItem clone;
    	try {
			// getClass makes the copy the same concrete subclass, built with the same name and
			// container.
			clone = this.getClass().getDeclaredConstructor(String.class, IFormItemContainer.class).newInstance(_name, _container);

			// These setters fire no events on the copy, because a freshly built instance has no
			// listeners registered yet.
			clone.setReadOnly(this.isReadOnly());
			clone.setValid(this.isValid());
			clone.setInvalidText(this.getInvalidText());
			clone.setDescription(this.getDescription());
		    for (Formula formula : _formulaDictionary.getFormulae())
		    {
		        // Each formula is cloned and stored in the copy's own dictionary under its
		        // property name.
		        Formula derivedFormulaClone = formula.clone();
		        clone._formulaDictionary.setFormula(
		            formula.getPropertyName(),
		            derivedFormulaClone);
		    }
		} catch (InstantiationException exc) {
			// Any reflection failure is rethrown unchecked, so callers of clone never handle
			// checked exceptions.
			throw new RuntimeException(exc);
		} catch (IllegalAccessException exc) {
			throw new RuntimeException(exc);
		} catch (NoSuchMethodException exc) {
			throw new RuntimeException(exc);
		} catch (InvocationTargetException exc) {
			throw new RuntimeException(exc);
		}

	    return clone;
    }
    
	public FormDataContainer getDataContainer() {
		return _dataContainer;
	}

	public void setDataContainer(final FormDataContainer dataContainer) {
		_dataContainer = dataContainer;
	}
    
	public ValidationError validate() {
		// On the first call both the subclass validator and the simple validator are created.
		if (_validator == null) {
			_validator = this.createValidator();
			_simpleValidator = new SimpleFormItemValidator(this);
		}
	
		//first check form item validation
		ValidationError err = _validator.validate();
		
		// no error
		if (err == null) {
			// check form item simple validation
			err = _simpleValidator.validate();
		}
		
		return err;
	}
    
    /**
     * Snapshot of name, underlying type name and the subclass's value string, which
     * FormDataContainer writes to XML.
     */
    public FormDataItem saveValue() {
    	SimpleFormDataItem dataItem = new SimpleFormDataItem();
    	dataItem.setName(_name);
    	dataItem.setTypeName(this.getUnderlyingTypeName());
    	dataItem.setValue(this.getValueString());
    	return dataItem;
    }
    
	@Override
    public String toString()
    {
        return String.format("%1$s <%2$s>",
        	_name,
            this.getDisplayTypeName());
    }
    
    /**
     * Throws FormItemTypeMismatchException when the item is not a SimpleFormDataItem, or when its
     * type name does not equal getUnderlyingTypeName exactly, since the comparison is
     * case-sensitive.
     */
    protected SimpleFormDataItem getSimpleFormDataItem(FormDataItem dataItem) {
    	SimpleFormDataItem simpleFormDataItem = dataItem instanceof SimpleFormDataItem ? (SimpleFormDataItem)dataItem : null;
        if (simpleFormDataItem == null)
        {
            throw new FormItemTypeMismatchException(
                String.format("Expected simple data type for FormItem %1$s", _name));
        }
        if (!dataItem.getTypeName().equals(this.getUnderlyingTypeName())) {
            throw new FormItemTypeMismatchException(
                String.format("Unexpected data type %1$s for FormItem %2$s. Expected type is %3$s", 
                	dataItem.getTypeName(),
                    _name,
                    this.getUnderlyingTypeName()));
        }
        return simpleFormDataItem;
    }
    
    /**
     * Two items match when both qualified name and type name are equal; null never matches.
     */
    public boolean equals(FormItem other)
    {
        boolean objectsAreTheSame = false;

        if (other == null)  {
            objectsAreTheSame = false;
        } else {
            objectsAreTheSame = other.getQualifiedName().equals(this.getQualifiedName()) &&
                other.getTypeName().equals(this.getTypeName());
        }

        return objectsAreTheSame;
    }

    /**
     * Uses only the qualified name, which any two items matched by equals share, so they also
     * share a hash code.
     */
    public int hashCode()
    {
        return this.getQualifiedName().hashCode();
    }
    
    public Element saveToXml() {
		// The properties element is built first because its document owns the new FormItem
		// element; the result is a FormItem element with type, name, underlyingType and readOnly
		// attributes wrapping Properties.
		Element def = this.getPropertiesXml();
		Element formItem = def.getOwnerDocument().createElement(XmlElementName);
		formItem.setAttribute("type", this.getTypeName());
		formItem.setAttribute("name", _name);
		formItem.setAttribute("underlyingType", this.getUnderlyingTypeName());
		formItem.setAttribute("readOnly", Boolean.toString(_readOnly));
		formItem.appendChild(def);
		return formItem;
	}
    
    /**
     * Override to append any additional properties required to the properties Element
     * @return the properties Element
     */
    protected Element getPropertiesXml() {
    	try {
    		// A fresh Document is created on each call, so every saved item has its own owner
    		// document.
    		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    		Element form = document.createElement("Properties");
    		form.appendChild(getPropertyElement(document, "isValid", Boolean.toString(this.isValid())));
    		form.appendChild(getPropertyElement(document, "invalidText", this.getInvalidText()));
    		form.appendChild(getPropertyElement(document, "description", this.getDescription()));
    		return form;
    	} catch (ParserConfigurationException exc) {
    		throw new RuntimeException(exc);
    	}
    }
    
    /**
     * Produces a Property element with a name attribute and a Value child holding the text; when a
     * formula is defined under that same property name, its XML is appended too, e.g. a formula on
     * "isValid".
     */
    protected Element getPropertyElement(Document doc, String propertyName, String propertyValue) {
    	Element element = doc.createElement("Property");
    	element.setAttribute("name", propertyName);
    	Element elementValue = doc.createElement("Value");
    	elementValue.setTextContent(propertyValue);
    	element.appendChild(elementValue);
    	Formula formula = this.getFormula(propertyName);
		if (formula != null) {
			element.appendChild(formula.toXml(doc));
		}
    	return element;
    }
    
    private void loadPropertiesFromXml(Element propertiesElement) {
    	// getElementsByTagName searches all descendants, not just direct children.
    	NodeList nodeList = propertiesElement.getElementsByTagName("Property");

    	for (int i = 0; i < nodeList.getLength(); i++) {
    		Element property = (Element)nodeList.item(i);
    		
    		Node node = property.getElementsByTagName("Value").item(0);
    		String valueStr = node.getTextContent();
    		if (valueStr != null) {
    			// The value goes through loadPropertyValue, so subclasses that override it receive
    			// their own property names here.
    			this.loadPropertyValue(property.getAttribute("name"), property.getElementsByTagName("Value").item(0).getTextContent());
    	        
    	        NodeList formulas = property.getElementsByTagName("Formula");
    	        if (formulas.getLength() > 0) {
    	        	// Only the first Formula under a property is read; a null result from the
    	        	// factory is skipped, and a formula is stored under its own property name.
    	        	Formula formula = Formula.createFormulaFromXml(this, (Element)formulas.item(0));
    	        	if (formula != null) {
    	        		_formulaDictionary.setFormula(formula.getPropertyName(), formula);
    	        	}
    	        }    			
    		}
    	}
    }
    
    public void loadFromXml(Element formItem) {
    	// DOM getAttribute returns an empty string for a missing attribute, and
    	// Boolean.parseBoolean turns that into false.
    	String readOnly = formItem.getAttribute("readOnly");
    	if (readOnly != null) {
    		this.setReadOnly(Boolean.parseBoolean(readOnly));
    	}
    	// Without a Properties element, validity, invalid text and description keep their current
    	// values.
    	Element propertiesElement = (Element)formItem.getElementsByTagName("Properties").item(0);
    	if (propertiesElement != null) {
    		this.loadPropertiesFromXml(propertiesElement);
    	}
    }
    
    protected void loadPropertyValue(String propertyName, String propertyValue) {
    	// Names other than these three are ignored here.
    	if (propertyName.equals("isValid")) {
            this.setValid(Boolean.parseBoolean(propertyValue));
    	} else if (propertyName.equals("invalidText")) {
    		this.setInvalidText(propertyValue);
    	} else if (propertyName.equals("description")) {
    		this.setDescription(propertyValue);
    	} 
    }
    
    protected void onPropertyChanged(final String propertyChanged) {
        // The event carries only the property name with null old and new values, and is not built
        // at all when no listener is registered.
        if (_propertyChangedSupport.hasListeners()) {
            _propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyChanged, null, null));
        }    	
    }

    public void registerPropertyChangedListener(PropertyChangedListener listener) {
    	_propertyChangedSupport.registerListener(listener);
    }
    
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
    	_propertyChangedSupport.unregisterListener(listener);
    }
}
