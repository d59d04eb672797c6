/*
 * Models a whole form definition read from XML: a trunk of form items, named groups, global groups
 * and per-culture translatable properties, plus form-level flags such as unscheduled use,
 * submittability and a completion message. loadAttributes and loadFromXmlElement fill the flags
 * and form items when XML is loaded. The trunk, groups, global groups and translatable properties
 * are built lazily from the base class's root element on first access. One
 * FormDefinitionItemContainer holds the form items and trunk and is passed as the container of
 * every top-level and global group.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the main class representing the FormDefinition element in the xml
 * forms structure. It contains a Trunk of FormItems, and 0 or more Groups.
 */
public class FullFormDefinition extends BasicFormDefinition implements IFormDefinition {
    /**
     * Marks a container name as global, so ":Totals" is looked up as "Totals" among the global
     * groups rather than the ordinary ones.
     */
    private static final String GLOBAL_GROUP_PREFIX = ":";
    public static final int MaxNameItems = 3;
    private boolean _allowUnscheduled;
    /**
     * Created with this definition as its owner; it holds the form items and trunk and is handed
     * to each top-level and global group as its container.
     */
    private FormDefinitionItemContainer _container = new FormDefinitionItemContainer(this);
    /**
     * Set by loadFromXmlElement when any Formula element anywhere in the definition is enabled.
     */
    private boolean _containsFormulas;
    private ObservableCollection<Group> _globalGroups;
    /**
     * Unmodifiable view handed out by getGlobalGroups; it wraps _globalGroups, so later additions
     * show through it.
     */
    private List<Group> _globalGroupsAsReadOnly;
    private ObservableCollection<Group> _groups;
    private List<Group> _groupsAsReadOnly;
    private boolean _tasksNotSubmittable;
    private HashMap<String, ObservableCollection<TranslatableProperty>> _translatableProperties;
    /**
     * Once the trunk has been requested, a later loadFromXmlElement reloads it at once instead of
     * waiting for getTrunk.
     */
    private boolean _trunkAccessed;
    private boolean _useCustomCompletionMessage;
    private String _customCompletionMessage = "";

    /**
     * Returns the <b>FormItemContainer</b> with a name of <i>name</i>.
     *
     * @param name The <b>String</b> name of a <i>FormItemContainer</i>.
     */
    public IFormItemContainer findChildContainer(String name) {
        // name must not be null, since startsWith is called on it; a leading colon routes the
        // lookup to the global groups.
        if (name.startsWith(GLOBAL_GROUP_PREFIX)) {
            return getGlobalGroup(name);
        }
        // Names compare ignoring case, so "details" finds a group named "Details"; the first match
        // wins and null means no group matched.
        for (Group group : getGroups()) {
            if (group.getName().equalsIgnoreCase(name)) {
                return group;
            }
        }
        return null;
    }

    private IFormItemContainer getGlobalGroup(String name) {
        // Strips the one-character prefix, so ":Totals" searches for "Totals"; matching ignores
        // case and returns null when no global group has that name.
        String groupName = name.substring(1);
        for (Group group : getGlobalGroups()) {
            if (group.getName().equalsIgnoreCase
                    (groupName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns and caches the Trunk.
     */
    public Branch getTrunk() {
        // The flag is set before loading, so this path loads the trunk at most once; with no root
        // element the container's trunk is returned unloaded.
        if (!this._trunkAccessed) {
            this._trunkAccessed = true;
            if (this.getRootElement() != null) {
                this._container.loadTrunk(this.getRootElement());
            }
        }
        return this._container.getTrunk();
    }

    /**
     * An accessor for the <b>Groups</b> collection within a
     * <i>FullFormDefinition</i>.
     */
    public List<Group> getGroups() {
        // Built on the first call from the root element; callers get a read-only view of the
        // backing collection.
        if (this._groups == null) {
            this.createGroups();
        }
        return this._groupsAsReadOnly;
    }

    public List<Group> getGlobalGroups() {
        if (this._globalGroups == null) {
            this.createGlobalGroups();
        }
        return this._globalGroupsAsReadOnly;
    }

    /**
     * An accessor for the
     * <b>TranslatableProperties</b> collection within a <i>FullFormDefinition</i>.
     */
    public HashMap<String, ObservableCollection<TranslatableProperty>> getTranslatableProperties() {
        // Built on the first call from the root element; the map itself is returned, so callers
        // can add or replace cultures.
        if (this._translatableProperties == null) {
            this.createTranslatableProperties();
        }
        return this._translatableProperties;
    }

    /**
     * Indicates whether unscheduled tasks are allowed for this form.
     */
    public boolean getAllowUnscheduled() {
        return this._allowUnscheduled;
    }

    public void setAllowUnscheduled(boolean value) {
        // The field is assigned only when the value changes, and no change notification is raised.
        if (value != this._allowUnscheduled) {
            this._allowUnscheduled = value;
        }
    }

    /**
     * Indicates whether tasks using this form are not submittable.
     */
    public boolean isTasksNotSubmittable() {
        return this._tasksNotSubmittable;
    }

    public void setTasksNotSubmittable(boolean value) {
        if (value != this._tasksNotSubmittable) {
            this._tasksNotSubmittable = value;
        }
    }

    /**
     * Indicates whether the custom completion message is used.
     */
    public boolean getUseCustomCompletionMessage() {
        return this._useCustomCompletionMessage;
    }

    public void setUseCustomCompletionMessage(boolean value) {
        if (value != this._useCustomCompletionMessage) {
            this._useCustomCompletionMessage = value;
        }
    }

    /**
     * The custom completion message, used when UseCustomCompletionMessage is True.
     */
    public String getCustomCompletionMessage() {
        return this._customCompletionMessage;
    }

    public void setCustomCompletionMessage(String value) {
        // null is stored as the empty string; a different non-null value is stored with characters
        // invalid in XML removed, while an equal value leaves the field as is.
        if (value == null) {
            this._customCompletionMessage = "";
        } else if (!value.equals(this._customCompletionMessage)) {
            this._customCompletionMessage = StringUtility.removeInvalidXmlCharacters(value);
        }
    }

    private void loadFormUsage(Element element) {
        FormUsage formUsage = new FormUsage();
        // Only the first Usage element among the descendants is read; when there is none,
        // _allowUnscheduled keeps its current value.
        Element usageElement = (Element) element.getElementsByTagName("Usage").item(0);
        if (usageElement != null) {
            formUsage.loadFromXml(usageElement);
            this._allowUnscheduled = formUsage.isAllowUnscheduled();
        }
    }

    public boolean containsFormulas() {
        return this._containsFormulas;
    }

    public String getFormulaNameSpace() {
        // Hyphens are dropped from the id, so id "12ab-34cd" with version 7 gives
        // "com.renvaro.forms.formulae.F_12ab34cd_7_".
        return String.format("com.renvaro.forms.formulae.F_%1$s_%2$s_",
                getId().toString().replace("-", ""), getVersion());
    }

    /**
     * Loads a <i>FullFormDefinition</i> from an xml element.
     *
     * @param element The xml element for a <i>FullFormDefinition</i>.
     */
    @Override
    protected void loadFromXmlElement(Element element) {
        int i;
        // Form items are always reloaded. Groups and trunk are reloaded here only if they were
        // already built or requested; otherwise they are built from the root element on first
        // access. Global groups and translatable properties are not touched here.
        this._container.loadFormItems(element);
        if (this._groups != null) {
            this.loadGroups(element);
        }
        if (this._trunkAccessed) {
            this._container.loadTrunk(element);
        }
        this._containsFormulas = false;
        // The tag search covers every descendant, so an enabled formula inside any group sets the
        // flag. parseBoolean accepts only "true" in any case, so enabled="TRUE" counts while "yes"
        // or a missing attribute does not. The loop stops at the first hit.
        NodeList formulas = element.getElementsByTagName("Formula");
        for (i = 0; i < formulas.getLength(); ++i) {
            Element formula = (Element) formulas.item(i);
            if (Boolean.parseBoolean(formula.getAttribute("enabled"))) {
                this._containsFormulas = true;
                break;
            }
        }
        this.loadFormUsage(element);
    }

    public List<String> getTranslatableCultures() {
        // Returns a copy of the culture keys, so changing the list leaves the map unchanged.
        return new ArrayList<String>(this.getTranslatableProperties().keySet());
    }

    public ObservableCollection<TranslatableProperty> getTranslatableProperties(String culture) {
        ObservableCollection<TranslatableProperty> value = this.getTranslatableProperties().get(culture);
        // An unknown culture gets a new empty collection stored in the map, so it shows up in
        // getTranslatableCultures afterwards; the map exists here because the call above creates
        // it.
        if (value == null) {
            value = new ObservableCollection<TranslatableProperty>();
            this._translatableProperties.put(culture, value);
        }
        return value;
    }

    /**
     * Sets values for various fields from the attributes of the xml element
     * for the <i>FullForm Definition</i>.
     *
     * @param element The xml element for the <i>FullFormDefinition</i>.
     */
    @Override
    protected void loadAttributes(Element element) {
        // Base attributes are read first; each boolean flag then takes parseBoolean of its
        // attribute, which is false for anything but "true" in any case.
        super.loadAttributes(element);
        String attrib = element.getAttribute("tasksNotSubmittable");
        if (attrib != null) {
            this._tasksNotSubmittable = Boolean.parseBoolean(attrib);
        }
        attrib = element.getAttribute("useCustomCompletionMessage");
        if (attrib != null) {
            this._useCustomCompletionMessage = Boolean.parseBoolean(attrib);
        }
        attrib = element.getAttribute("customCompletionMessage");
        if (attrib != null) {
            this._customCompletionMessage = attrib;
        }
    }

    private void createGroups() {
        // The collection is assigned before loading because loadGroups appends to it; the
        // read-only view is made afterwards over that same collection.
        this._groups = new ObservableCollection<Group>();
        if (this.getRootElement() != null) {
            this.loadGroups(this.getRootElement());
        }
        this._groupsAsReadOnly = Collections.unmodifiableList(this._groups);
    }

    private void createGlobalGroups() {
        this._globalGroups = new ObservableCollection<Group>();
        if (this.getRootElement() != null) {
            this.loadGlobalGroups(this.getRootElement());
        }
        this._globalGroupsAsReadOnly = Collections.unmodifiableList(this._globalGroups);
    }

    private void createTranslatableProperties() {
        this._translatableProperties = new HashMap<String, ObservableCollection<TranslatableProperty>>();
        if (this.getRootElement() != null) {
            this.loadTranslatableProperties(this.getRootElement());
        }
    }

    private void loadGroups(Element element) {
        // Takes the first Groups element in document order among all descendants and reads only
        // its direct element children, skipping text and comment nodes; each becomes a Group with
        // _container as its container, kept in document order.
        NodeList groups = element.getElementsByTagName("Groups");
        Element groupsElement = (Element) groups.item(0);
        if (groupsElement != null) {
            groups = groupsElement.getChildNodes();
            for (int i = 0; i < groups.getLength(); ++i) {
                Element groupElement;
                Group group;
                if (!(groups.item(i) instanceof Element)) continue;
                groupElement = (Element) groups.item(i);
                group = new Group(this._container);
                group.loadFromXml(groupElement);
                this._groups.add(group);
            }
        }
    }

    private void loadGlobalGroups(Element element) {
        // Same walk as loadGroups, but over the first GlobalGroups element, filling _globalGroups.
        NodeList groups = element.getElementsByTagName("GlobalGroups");
        Element groupsElement = (Element) groups.item(0);
        if (groupsElement != null) {
            groups = groupsElement.getChildNodes();
            for (int i = 0; i < groups.getLength(); ++i) {
                Element groupElement;
                Group group;
                if (!(groups.item(i) instanceof Element)) continue;
                groupElement = (Element) groups.item(i);
                group = new Group(this._container);
                group.loadFromXml(groupElement);
                this._globalGroups.add(group);
            }
        }
    }

    private void loadTranslatableProperties(Element element) {
        NodeList cultures;
        // Only the first TranslatableProperties element is read, but Culture elements are
        // collected at any depth beneath it. Each culture's direct element children become
        // properties in document order, and a repeated culture name replaces the earlier entry.
        Element e = (Element) element.getElementsByTagName("TranslatableProperties").item(0);
        if (e != null) {
            cultures = e.getElementsByTagName("Culture");
            for (int i = 0; i < cultures.getLength(); ++i) {
                Element culture = (Element) cultures.item(i);
                String cultureName = culture.getAttribute("name");
                ObservableCollection<TranslatableProperty> properties = new ObservableCollection<TranslatableProperty>();
                NodeList subNodes = culture.getChildNodes();
                for (int j = 0; j < subNodes.getLength(); ++j) {
                    if (!(subNodes.item(j) instanceof Element)) continue;
                    TranslatableProperty property = TranslatableProperty.loadFromXml((Element) subNodes.item(j));
                    properties.add(property);
                }
                this._translatableProperties.put(cultureName, properties);
            }
        }
    }

    public List<FormItem> getFormItems() {
        return this._container.getFormItems();
    }

    public void clearFormDataContainer() {
        this._container.clearFormDataContainer();
    }

    public void setFormDataContainer(FormDataContainer container) {
        this._container.setFormDataContainer(container);
    }

    public FormItemContainer getFormItemContainer() {
        return this._container;
    }

    protected String getContainerName() {
        return "";
    }

    public boolean isRoot() {
        return true;
    }
}
