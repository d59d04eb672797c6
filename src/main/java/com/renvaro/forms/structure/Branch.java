package com.renvaro.forms.structure;

import com.renvaro.business.forms.IBranchFormItem;
import com.renvaro.common.Guard;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.formelements.IValuedFormElement;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A branch of blocks and sub branches
 */
public class Branch implements INotifyPropertyChanged {
    /**
     * Not used by getQualifiedName, which writes a literal "/".
     */
    static final char PathSeparator = '/';
    public static final String XmlElementName = "Branch";
    private static final String _branchesXmlElementName = "Branches";
    private static final String _blocksXmlElementName = "Blocks";
    private static final String _statusFormItemAttributeName = "statusFormItemName";
    private static final int _minNameLength = 2;
    private static final int _maxNameLength = 50;
    private ObservableCollection<Block> _blocks = new ObservableCollection<Block>();
    private ObservableCollection<Branch> _branches = new ObservableCollection<Branch>();
    private String _name;
    private String _statusFormItemName;
    private Branch _parentBranch;
    private IFormItemContainer _container;
    private IBranchFormItem _branchFormItem;

    private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();

    public static final String StatusFormItemNamePropertyName = "StatusFormItemName";

    /**
     * Create a new child branch
     * @param parent the parent branch
     */
    public Branch(final Branch parent)
    {
        // A child branch takes its parent's container, so every branch in one tree shares the
        // trunk's container.
        Guard.argumentNotNull(parent, "parent");

        _parentBranch = parent;
        _container = parent.getContainer();
    }

    /**
     * Create the trunk branch
     * @param container the page container that this group belongs to 
     */
    public Branch(final IFormItemContainer container)
    {
        Guard.argumentNotNull(container, "container");

        // A null parent is what marks this branch as the trunk; see isTrunk.
        _parentBranch = null;
        _container = container;
    }

    /**
     * Create a named trunk branch
     * @param name the name of the branch
     * @param container the container that this branch exists in 
     */
    Branch(final String name, final IFormItemContainer container) {
        this(container);

        Guard.argumentNotNull(container, "container");

        _name = name;
    }

    /**
     * Gets the name of this branch, unique in the parent container
     * @return the name
     */
    public String getName() {
        return _name;
    }

    public void setName(final String name)
    {
        // Listeners are told only when the stored reference changes.
        if (_name != name)
        {
            _name = name;
            this.onPropertyChanged("Name");
        }
    }

    public String getStatusFormItemName() {
        return _statusFormItemName;
    }

    /**
     * Gets the container that this branch was read in
     * @return the container that holding this group
     */
    public IFormItemContainer getContainer() {
        return _container;
    }

    /**
     * Gets the fully qualified name for this group, from the root group to this group. Names will be separated by a '/'
     * @return the fully qualified name
     */
    public String getQualifiedName()
    {
        // The trunk is named by its container, not by its own name. For example, container "Main",
        // child "A" and grandchild "B" give "Main/A/B".
        if (this.isTrunk())
        {
            return _container.getName();
        }
        return _parentBranch.getQualifiedName() + "/" + _name;
    }

    public Branch getParent(){
        return _parentBranch;
    }

    public boolean isTrunk()
    {
        return _parentBranch == null;
    }

    public void loadFromXml(final Element branch) {
        // DOM getAttribute returns an empty string for a missing attribute. A missing
        // statusFormItemName therefore leaves no status item bound in setFormDataContainer.
        // Loading appends to the existing lists, so loading twice duplicates blocks and branches.
        _name = branch.getAttribute("name");
        _statusFormItemName = branch.getAttribute(_statusFormItemAttributeName);
        loadBlocks(branch);
        loadSubBranches(branch);
    }

    void createFormulas(final String formulaNameSpace, final FormDataContainer dataContainer) {
        // Own blocks come first, then each sub branch recursively.
        for (Block block: this.getBlocks()) {
            block.createFormulas(formulaNameSpace, dataContainer);
        }
        for (Branch branch: this.getBranches()) {
            branch.createFormulas(formulaNameSpace, dataContainer);
        }
    }

    void clearFormulas() {
        for (Block block: this.getBlocks()) {
            block.clearFormulas();
        }
        for (Branch branch: this.getBranches()) {
            branch.clearFormulas();
        }
    }

    /**
     * Runs on a new thread, so this returns before the status item's start has run, and any
     * exception stays on that thread. Does nothing until setFormDataContainer has bound a status
     * item.
     */
    public void start(){
        final IBranchFormItem branchFormItem = _branchFormItem;
        if (branchFormItem != null) {
            new Thread(new Runnable() {
                public void run() {
                    branchFormItem.start();
                }
            }).start();
        }
    }

    /**
     * Same threading and binding rules as start.
     */
    public void complete(){
        final IBranchFormItem branchFormItem = _branchFormItem;
        if (branchFormItem != null) {
            new Thread(new Runnable() {
               public void run() {
                   branchFormItem.complete();
               }
            }).start();
        }
    }

    void setFormDataContainer(final FormDataContainer dataContainer) {
        for (IFormElement formElement : this.getChildFormElements()) {
            if (formElement instanceof IValuedFormElement) {
                ((IValuedFormElement) formElement).setFormDataContainer(dataContainer);
            }
        }

        if (!StringUtility.isNullOrEmpty(this.getStatusFormItemName())) {
            // The cast throws ClassCastException if the named item is not an IBranchFormItem. An
            // unknown name binds null.
            _branchFormItem = (IBranchFormItem)dataContainer.findFormItem(this.getStatusFormItemName());
        }
        for (Branch branch: _branches) {
            branch.setFormDataContainer(dataContainer);
        }
    }

    void clearFormDataContainer() {
        // Unbound first, so start and complete become no-ops from here on.
        _branchFormItem = null;

        for (IFormElement formElement : this.getChildFormElements()) {
            if (formElement instanceof IValuedFormElement) {
                ((IValuedFormElement) formElement).clearFormDataContainer();
            }
        }
        for (Branch branch: _branches) {
            branch.clearFormDataContainer();
        }
    }

    /**
     * Gets a list of form elements contained within this branch or any of its sub branches recursively
     * @return a list of form elements
     */
    public List<IFormElement> getAllFormElements(){
        // Sub branch elements come first, depth first, then this branch's own elements. For a
        // trunk with element X and a child holding Y, the result is [Y, X].
        List<IFormElement> allFormElements = this.getSubBranchesFormElement();
        allFormElements.addAll(this.getChildFormElements());
        return allFormElements;
    }

    /**
     * Gets a list of all the elements contained within the blocks of this branch
     * @return a list of form elements
     */
    public List<IFormElement> getChildFormElements() {
        // Elements are listed in block order, then in each block's own order.
        List<IFormElement> childFormElements = new ArrayList<IFormElement>();

        for (Block block : _blocks) {
            childFormElements.addAll(block.getElements());
		}

        return childFormElements;
    }

    /**
     * Gets a list of sub branches form elements, search recursively through all sub branches within this branch
     * @return a list of form elements
     */
    private List<IFormElement> getSubBranchesFormElement(){
        List<IFormElement> allSubBranchesFormElements = new ArrayList<IFormElement>();

        for (Branch branch : this.getBranches()){
            allSubBranchesFormElements.addAll(branch.getAllFormElements());
        }

        return allSubBranchesFormElements;
    }

    /**
     * Gets the collection of blocks in this branch
     * @return the list of blocks
     */
    public List<Block> getBlocks(){
        // Returns the live collection; changes made through it change this branch.
        return _blocks;
    }

    public List<Block> getAllBlocks(){
        // Same ordering as getAllFormElements: sub branch blocks first, then this branch's own.
        List<Block> allBlocks = this.getSubBranchesBlocks();
        allBlocks.addAll(_blocks);
        return allBlocks;
    }

    /**
     * Gets a list of sub branches blocks, search recursively through all sub branches within this branch
     * @return a list of Blocks
     */
    private List<Block> getSubBranchesBlocks(){
        List<Block> allSubBranchesBlocks = new ArrayList<Block>();
        for (Branch branch : this.getBranches()){
            allSubBranchesBlocks.addAll(branch.getAllBlocks());
        }
        return allSubBranchesBlocks;
    }

    /**
     * Find an block within the branch
     * @return the block
     */
    public Block findBlock(final String name) {
       // Case-insensitive; the first match wins; null if none match.
       for (Block block : _blocks) {
           if (block.getName().equalsIgnoreCase(name)) {
               return block;
           }
       }

       return null;
    }

    public Block getFirstBlock(){
        // Throws IndexOutOfBoundsException when the branch has no blocks.
        return _blocks.get(0);
    }

    /**
     * Reads Blocks from Xml file
     * @param branch as the branch element
     */
    public void loadBlocks(final Element branch) {
        // Only the first direct child "Blocks" element of this branch is read. Only Element
        // children become blocks; text and comment nodes are skipped.
        Element blocksElement = null;
        NodeList branchChildren = branch.getChildNodes();
        for (int i = 0; i < branchChildren.getLength() && blocksElement == null; i++) {
            Node node = branchChildren.item(i);
            if (node instanceof Element && _blocksXmlElementName.equals(((Element) node).getTagName())) {
                blocksElement = (Element) node;
            }
        }
        if (blocksElement != null) {
            NodeList blocks = blocksElement.getChildNodes();
            for (int i = 0; i < blocks.getLength(); i++) {
                Node child = blocks.item(i);
                if (child instanceof Element) {
                    Element blockElement = (Element) child;
                    // The block is created with this branch as its owner before it loads.
                    Block newBlock = new Block(this);
                    newBlock.loadFromXml(blockElement);
                    _blocks.add(newBlock);
                }
            }
        }
    }

    /**
     * Gets the collection of branches in this branch
     * @return the list of branches
     */
    public List<Branch> getBranches() {
        return _branches;
    }

    /**
     * Find an branch within the container
     * @return the branch
     */
    public Branch findBranch(String name) {
        for (Branch branch : _branches) {
            if (branch.getName().equalsIgnoreCase(name))
            {
                return branch;
            }
        }
        return null;
    }

    /**
     * Reads sub branches from Xml file
     * @param branch as the branch element
     */
    private void loadSubBranches(final Element branch) {
        Element branchesElement = (Element) branch.getElementsByTagName(_branchesXmlElementName).item(0);
        if (branchesElement != null) {
            NodeList sections = branchesElement.getChildNodes();
            for (int i=0; i<sections.getLength();++i)
            {
                Node child = sections.item(i);
                if (child instanceof Element) {
                    Element groupElement = (Element) child;
                    // The child is given its parent, and so its container, before it loads its own
                    // blocks and sub branches.
                    Branch newBranch = new Branch(this);
                    newBranch.loadFromXml(groupElement);
                    _branches.add(newBranch);
                }
            }
        }
    }

    private void onPropertyChanged(final String propertyChanged) {
        if (_propertyChangedSupport.hasListeners()) {
            // The event carries only the property name; old and new values are null.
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
