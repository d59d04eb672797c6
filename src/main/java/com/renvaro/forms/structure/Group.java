/*
 * Represents one named group of a form definition, with its own form items, a lazily built trunk
 * and nested groups read from a Group element. loadFromXml reads the name, form items and nested
 * groups at once, but keeps the element so getTrunk can build the trunk on first access. Formula
 * namespace and data source calls are not answered here; they pass to the parent container.
 * setName raises a Name property change to registered listeners.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.datasources.IDataSource;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents a Group element within a FormDefinition element.
 * It contains a Branch of FormItems and a list of Groups.
 */
public class Group extends FormDefinitionItemContainer implements INotifyPropertyChanged {
    public static final String ParentItemPrefix = "^.";
    public static final String SelectedItemPrefix = "@";
    private static final int _maxNameLength = 50;
    private static final int _minNameLength = 2;
    private static final String _xmlElementName = "Group";
    private boolean _containsFormulas;
    /**
     * Kept by loadFromXml until the trunk is first requested, then used by getTrunk to load it.
     */
    private Element _groupElement;
    private List<Group> _groups;
    private String _name;
    /**
     * Once true, loadFromXml loads the trunk at once instead of storing the element.
     */
    private boolean _trunkAccessed;
    private NotifyPropertyChangedListenerSupport _propertyChangedSupport;

    /**
     * Create an instance of a Group within its containing FormItemContainer.
     *
     * @param container The containing FormItemContainer.
     */
    public Group(final FormDefinitionItemContainer container) {
        super(container);
        this._groups = new ArrayList<Group>();
        this._propertyChangedSupport = new NotifyPropertyChangedListenerSupport();
    }

    /**
     * Accesses the name of the <b>Group</b>.
     */
    @Override
    public String getName() {
        return this._name;
    }

    public void setName(final String value) {
        // Fires a Name change even when the value is the same; loadFromXml assigns the name
        // without firing one.
        this._name = value;
        this.onPropertyChanged("Name");
    }

    @Override
    protected String getContainerName() {
        return this._name;
    }

    /**
     * Returns the Trunk for the Group, creating it if necessary from the
     * XML data in the Group element.
     */
    @Override
    public Branch getTrunk() {
        // With no stored element, the base class trunk is returned without loading anything.
        if (!this._trunkAccessed) {
            this._trunkAccessed = true;
            if (this._groupElement != null) {
                super.loadTrunk(this._groupElement);
            }
        }
        return super.getTrunk();
    }

    public IFormItemContainer findChildContainer(final String containerName) {
        // Searches direct nested groups only, ignoring case; the first match wins and null means
        // none.
        for (Group group : this._groups) {
            if (group.getName().equalsIgnoreCase(containerName)) {
                return group;
            }
        }
        return null;
    }

    void loadFromXml(final Element element) {
        int i;
        this._name = element.getAttribute("name");
        this.loadFormItems(element);
        // Nested groups are built with this group as their container, so their delegated calls
        // reach this group first.
        this.loadGroups(element);

        if (this._trunkAccessed) {
            this.loadTrunk(element);
        } else {
            this._groupElement = element;
        }

        this._containsFormulas = false;
        // The search covers descendants, so an enabled formula in a nested group also marks this
        // group; only "true" in any case counts.
        NodeList formulas = element.getElementsByTagName("Formula");
        for (i = 0; i < formulas.getLength(); ++i) {
            Element formula = (Element) formulas.item(i);
            if (Boolean.parseBoolean(formula.getAttribute("enabled"))) {
                this._containsFormulas = true;
                break;
            }
        }
    }

    public String toString() {
        return this._name;
    }

    public String getFormulaNameSpace() {
        // The cast requires the parent container to be a FormDefinitionItemContainer; the
        // namespace comes from it.
        return ((FormDefinitionItemContainer) this.getContainer()).getFormulaNameSpace();
    }

    public boolean containsFormulas() {
        return this._containsFormulas;
    }

    public void addDataSource(String name, IDataSource dataSource) {
        this.getContainer().addDataSource(name, dataSource);
    }

    public IDataSource findDataSource(String name) {
        return this.getContainer().findDataSource(name);
    }

    private void onPropertyChanged(String propertyName) {
        // The event is built only when listeners exist, and it carries null old and new values, so
        // listeners must read the property again.
        if (this._propertyChangedSupport.hasListeners()) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, null, null);
            this._propertyChangedSupport.fireEvent(event);
        }
    }

    /**
     * Adds the specified property listener to receive property change events
     * for this notifying property changed handler.
     */
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        this._propertyChangedSupport.registerListener(listener);
    }

    /**
     * Removes the specified property change listener from this notifying
     * property changed handler.
     */
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        this._propertyChangedSupport.unregisterListener(listener);
    }

    private void loadGroups(Element element) {
        int i;
        // Uses the first Groups element among all descendants, and only its direct element
        // children.
        NodeList groups = element.getElementsByTagName("Groups");
        Element groupsElement = (Element) groups.item(0);
        if (groupsElement != null) {
            groups = groupsElement.getChildNodes();
            for (i = 0; i < groups.getLength(); ++i) {
                if (!(groups.item(i) instanceof Element)) continue;
                Element groupElement = (Element) groups.item(i);
                Group group = new Group(this);
                group.loadFromXml(groupElement);
                this._groups.add(group);
            }
        }
    }

    public boolean isRoot() {
        return false;
    }

}
