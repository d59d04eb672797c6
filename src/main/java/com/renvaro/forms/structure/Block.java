/*
 * Models one block of a form: an ordered list of form elements inside a Branch, plus the name of
 * the block to move to next or the end marker. loadFromXml reads the name, builds each element
 * through the factory and binds it to a form item that must already exist in the branch's
 * container, then reads an optional navigation formula and a prevent-navigation-back value and
 * formula. getNextBlock resolves the next name within the same branch. Changes to the next block
 * name and the prevent-back flag are announced to registered listeners, and createFormulas and
 * clearFormulas build and discard runtime formulas for the block and its elements.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.exceptions.InvalidBlockNameException;
import com.renvaro.business.forms.exceptions.InvalidFormDefinitionException;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.formelements.IFormElementWithFormItem;
import com.renvaro.forms.formula.Formula;
import com.renvaro.forms.formula.IFormulaTarget;
import com.renvaro.forms.listeners.NextBlockChangedHandlerSupport;
import com.renvaro.forms.listeners.NextBlockChangedListener;
import com.renvaro.forms.listeners.PreventNavigationBackChangedHandlerSupport;
import com.renvaro.forms.listeners.PreventNavigationBackChangedListener;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a block in a form definition
 *
 */
public class Block implements INotifyPropertyChanged, IFormulaTarget {

    /**
     * Marker meaning no further block; it is the default next block, and getNextBlock returns null
     * for it.
     */
    public static final String EndOfForm = "[End]";
    public static final String MainBlockName = "Main";
    public static final String NextBlockNamePropertyName = "NextBlockName";
    public static final String PreventNavigationBackPropertyName = "PreventNavigationBack";

    private static final String _formElementsElementName = "FormElements";
    private static final int _maxNameLength = 50;
    private static final int _minNameLength = 2;
    /**
     * Joins names in getQualifiedName; a branch qualified as Main with a block Intro gives
     * Main.Intro.
     */
    private static final String _nameSeparator = ".";
    private static final String _xmlElementName = "Block";

    private String _name;
    private ObservableCollection<IFormElement> _formElements;
    private Branch _containingBranch;
    /**
     * Built from a direct Formula child in loadFromXml; null when there is none.
     */
    private Formula _navigationFormula;
    private Formula _preventNavigationBackFormula;
    /**
     * Plain flag read from the Value child; the formula beside it is held separately.
     */
    private boolean _preventNavigationBack;
    private String _nextBlockName;
    private NextBlockChangedHandlerSupport _nextBlockChangedHandlerSupport;
    private NotifyPropertyChangedListenerSupport _propertyChangedSupport;
    private PreventNavigationBackChangedHandlerSupport _preventNavigationBackChangedHandlerSupport;
    private List<IFormElement> _formElementsAsReadOnly;

    /**
     * Initializes a new instance of the Block class
     */
    public Block(Branch branch) {
        super();
        _formElements = new ObservableCollection<IFormElement>();
        _nextBlockName = EndOfForm;
        _nextBlockChangedHandlerSupport = new NextBlockChangedHandlerSupport();
        _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();
        _preventNavigationBackChangedHandlerSupport = new PreventNavigationBackChangedHandlerSupport();

        _containingBranch = branch;

        // The view is made once over the live collection, so it reflects elements added later
        // while refusing changes from callers.
        _formElementsAsReadOnly = Collections.unmodifiableList(_formElements);
    }

    private void onNextBlockChanged(String nextBlockName) {
        // The event object is built only when someone is listening.
        if (_nextBlockChangedHandlerSupport.hasListeners()) {
            _nextBlockChangedHandlerSupport.fireEvent(new DataEventObject<String>(this,
                    nextBlockName));
        }
    }

    public void registerNextBlockChangedListener(NextBlockChangedListener listener) {
        _nextBlockChangedHandlerSupport.registerListener(listener);
    }

    public void unregisterNextBlockChangedListener(NextBlockChangedListener listener) {
        _nextBlockChangedHandlerSupport.unregisterListener(listener);
    }

    public String getNextBlockName() {
        return _nextBlockName;
    }

    /**
     * Listeners receive the new name in a DataEventObject whose source is this block.
     */
    public void setNextBlockName(String value) {
        if (_nextBlockName != value) {
            _nextBlockName = value;
            onNextBlockChanged(value);
        }
    }

    public IFormItemContainer getContainer() {
        // Form items are looked up here when elements are bound during loading.
        return _containingBranch.getContainer();
    }

    /**
     * Gets the Branch that contains this Block
     */
    public Branch getBranch() {
        return _containingBranch;
    }

    /**
     * Gets the name of the Block.
     */
    public String getName() {
        return _name;
    }

    public void setName(String value) {
        // No event is raised for a name change.
        if (_name != value) {
            _name = value;
        }
    }

    /**
     * Gets the qualified name of the Block.
     */
    public String getQualifiedName() {
        return getBranch().getQualifiedName() + _nameSeparator + _name;
    }

    /**
     * Gets a list of the FormElement objects in the Block
     */
    public List<IFormElement> getElements() {
        return _formElementsAsReadOnly;
    }

    /**
     * Loads the Block data from an element
     */
    public void loadFromXml(Element itemElement) {
        // A missing name attribute gives an empty string.
        _name = itemElement.getAttribute("name");
        // Elements are loaded before the formulas below.
        loadFormElements(itemElement);

        // look for the Formula element
        NodeList formulaElements = itemElement.getChildNodes();
        // Only direct children are scanned here, unlike loadFormElements, which searches all
        // descendants.
        for (int i = 0; i < formulaElements.getLength(); i++) {
            if ((formulaElements.item(i) instanceof Element)
                    && ((Element) formulaElements.item(i)).getNodeName().equals("Formula")) {
                // If several Formula children exist, the last one read is kept.
                _navigationFormula =
                        Formula.createFormulaFromXml(this,
                                (Element) formulaElements.item(i));
            }

            // This child may hold a static Value, a Formula, or both.
            if ((formulaElements.item(i) instanceof Element)
                    && ((Element) formulaElements.item(i)).getNodeName().equals("PreventNavigationBack")) {
                NodeList preventPopOverElements = formulaElements.item(i).getChildNodes();

                for (int j = 0; j < preventPopOverElements.getLength(); j++) {
                    if ((preventPopOverElements.item(j) instanceof Element)
                            && ((Element) preventPopOverElements.item(j)).getNodeName().equals("Value")) {
                        // parseBoolean gives true only for the text true in any letter case;
                        // anything else, including padded text, gives false. The field is set
                        // directly, so no change event fires.
                        _preventNavigationBack = Boolean.parseBoolean(((Element) preventPopOverElements.item(j)).getTextContent());
                    }

                    if ((preventPopOverElements.item(j) instanceof Element)
                            && ((Element) preventPopOverElements.item(j)).getNodeName().equals("Formula")) {
                        _preventNavigationBackFormula =
                                Formula.createFormulaFromXml(this,
                                        (Element) preventPopOverElements.item(j));
                    }

                }

            }
        }
    }

    /**
     * Loads the Block collection of FormElement objects from an element
     */
    protected void loadFormElements(Element itemElement) {

        // getElementsByTagName searches all descendants in document order and only the first match
        // is used.
        NodeList nodes = itemElement.getElementsByTagName(_formElementsElementName);
        Element formElementParent = (Element) nodes.item(0);
        // Without a FormElements child the block simply has no elements.
        if (formElementParent != null) {
            NodeList list = formElementParent.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node formElementElement = list.item(i);
                // Only element children become form elements; text and comment nodes are ignored.
                if (formElementElement instanceof Element)
                    createFormElement((Element) formElementElement);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not a Block gives false.
        return (obj instanceof Block) && equals((Block) obj);
    }

    @Override
    public int hashCode() {
        // Lowercases with Locale.ROOT to match the case-insensitive equality; a null or empty name
        // hashes to 0.
        return StringUtility.isNullOrEmpty(_name) ? 0 : _name.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * Returns a value indicating whether a specified object is equal to the current Block
     */
    public boolean equals(Block item) {
        // Intro and INTRO count as the same block.
        return (item == null) ? false : (item.getName().equalsIgnoreCase(_name));
    }

    /* Creates a form element whose form item is already created and
     * exists in the container.
     */
    private void createFormElement(Element formElementElement) {
        // The factory chooses the element type from the XML tag name and gives it this block as
        // owner.
        IFormElement formElement = FormElementFactory.getInstance().createFormElement(formElementElement.getTagName(), this);

        // set up any items that we have to
        if (formElement instanceof IFormElementWithFormItem) {
            // Elements tied to a form item need that item before they read their own XML.
            IFormElementWithFormItem formElementWithItem =
                    (IFormElementWithFormItem) formElement;

            // get the element containing the name of the form item
            Element formItemNameElement =
                    (Element) formElementElement.getElementsByTagName("FormItem").item(0);
            // A missing FormItem child makes the definition invalid and stops loading.
            if (formItemNameElement == null) {
                throw new InvalidFormDefinitionException(String.format("Missing child element '%1$s' loading form element of type %2$s",
                        "FormItem", formElement.getClass().getName()));
            }

            // find the form item on the container
            FormItem item =
                    getContainer().findFormItem(formItemNameElement.getAttribute("name"));
            if (item == null) {
                throw new InvalidFormDefinitionException(String.format("Error loading form element of type %1$s: unable to find form item named '%2$s'",
                        formElement.getClass().getName(), formItemNameElement.getAttribute("name")));
            }

            formElementWithItem.setItem(item);
        }

        // The element is added only after it loads, so one that throws is never added to the
        // block.
        formElement.loadFromXml(formElementElement);
        _formElements.add(formElement);
    }

    /**
     * Finds the next Block to process.
     */

    public Block getNextBlock() throws InvalidBlockNameException {
        // Look up the named next block unless this is the end of the form
        if (!EndOfForm.equals(_nextBlockName)) {
            // The lookup covers only this block's own branch.
            Block nextBlock = _containingBranch.findBlock(_nextBlockName);
            if (nextBlock != null) {
                return nextBlock;
            } else {
                // The message lists every block in the branch, for example ending with 'Intro'
                // 'Details', to show which names were valid.
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("Unable to find the next block named '%1$s' in branch '%2$s'. Branch contains the following blocks:", _nextBlockName, _containingBranch.getQualifiedName()));
                for (Block block : this._containingBranch.getBlocks()) {
                    sb.append(String.format(" '%1$s'", block.getName()));
                }
                throw new InvalidBlockNameException(sb.toString());
            }
        } else {
            // Null tells the caller the form has ended.
            return null;
        }
    }

    @Override
    public void clearFormulas() {
        // The block's own formulas are cleared first, then each element that is itself a formula
        // target.
        if (_navigationFormula != null) {
            _navigationFormula.clearRuntimeFormula();
        }

        if (_preventNavigationBackFormula != null) {
            _preventNavigationBackFormula.clearRuntimeFormula();
        }

        for (IFormElement formElement : this.getElements()) {
            if (formElement instanceof IFormulaTarget) {
                ((IFormulaTarget) formElement).clearFormulas();
            }
        }
    }

    @Override
    public void createFormulas(String formulaNameSpace, FormDataContainer dataContainer) {

        // Every runtime formula is built with the same namespace and data container, including
        // those of the elements.
        if (_navigationFormula != null) {
            _navigationFormula.createRuntimeFormula(formulaNameSpace, this, dataContainer);
        }

        if (_preventNavigationBackFormula != null) {
            _preventNavigationBackFormula.createRuntimeFormula(formulaNameSpace, this, dataContainer);
        }

        for (IFormElement formElement : this.getElements()) {
            if (formElement instanceof IFormulaTarget) {
                ((IFormulaTarget) formElement).createFormulas(formulaNameSpace, dataContainer);
            }
        }

    }

    private void onPropertyChanged(String propertyName) {
        if (_propertyChangedSupport.hasListeners()) {
            // Listeners get only the property name; old and new values are passed as null.
            _propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyName, null, null));
        }
    }

    // #region INotifyPropertyChanged Members

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        _propertyChangedSupport.registerListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        _propertyChangedSupport.unregisterListener(listener);
    }

    // #endregion

    public boolean getPreventNavigationBack() {
        return _preventNavigationBack;
    }

    public void setPreventNavigationBack(boolean value) {
        // Fires only on a real change, unlike loadFromXml, which sets the field without notifying.
        if (_preventNavigationBack != value) {
            _preventNavigationBack = value;
            onPreventNavigationBackChanged(value);
        }
    }

    private void onPreventNavigationBackChanged(boolean value) {
        if (_preventNavigationBackChangedHandlerSupport.hasListeners()) {
            // Listeners receive the new flag value with this block as source.
            _preventNavigationBackChangedHandlerSupport.fireEvent(new DataEventObject<Boolean>(this,
                    value));
        }
    }

    public void registerPreventNavigationBackChangedListener(PreventNavigationBackChangedListener listener) {
        _preventNavigationBackChangedHandlerSupport.registerListener(listener);
    }

    public void unregisterPreventNavigationBackChangedListener(PreventNavigationBackChangedListener listener) {
        _preventNavigationBackChangedHandlerSupport.unregisterListener(listener);
    }
}
