/*
 * Holds the shared state of a form-item container: a list of form items loaded from a FormItems
 * XML element, a map of data sources by name, and a single trunk Branch. Subclasses load from an
 * XML element by calling loadTrunk and loadFormItems, and write back with saveFormItems. The trunk
 * must exist before findBranchFromPath, setFormDataContainer or clearFormDataContainer are called.
 * Branch paths are resolved from the container name down through nested branches, and formula
 * setup on the trunk runs only when the subclass reports that it contains formulas.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.datasources.IDataSource;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.FormItemFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 Base class for containers that hold form items, data sources and a trunk branch.
*/
public abstract class FormItemContainer implements IFormItemContainer, ITrunkContainer
{
    protected static final String FormItemsXmlElementName = "FormItems";

//#region "Fields"
    public static final String MainBranchName = "Main Branch";

    /**
     * Live list handed out by getFormItems; loadFormItems appends to it, so loading twice gives
     * duplicate items.
     */
    private List<FormItem> _formItems = new ArrayList<FormItem>();

    private Branch _trunk;
    /**
     * A later addition under the same name replaces the earlier one; looking up an unknown name
     * gives null.
     */
    private HashMap<String, IDataSource> _dataSources = new HashMap<String, IDataSource>();

    private IFormItemContainer _parentContainer;
//#endregion "Fields"

//#region "Creation"
    public FormItemContainer(IFormItemContainer parentContainer)         
    {
        _parentContainer = parentContainer;
    }
//#endregion "Creation"

//#region "Methods"
    protected void loadTrunk(Element containerElement)
    {
        // Loading happens once; a trunk that already exists keeps its branches and the element is
        // ignored.
        if (_trunk == null)
        {
            // getElementsByTagName searches all descendants in document order, so the first Branch
            // at any depth becomes the trunk.
            NodeList trunkList = containerElement.getElementsByTagName("Branch");
            Element branchElement = (Element)trunkList.item(0);
            if (branchElement != null)
            {
                _trunk = new Branch(this);
                _trunk.loadFromXml(branchElement);
            }
            else
            {
                // Without a Branch element, a trunk named Main Branch is made and its blocks are
                // read straight from the container element.
                createTrunk();
                _trunk.loadBlocks(containerElement);
            }
        }
    }

    protected void createTrunk()
    {
        _trunk = new Branch(FormItemContainer.MainBranchName, this);
    }

    protected void loadFormItems(Element containerElement)
    {
        // Only the first FormItems element among all descendants is read; a container with none
        // loads no items.
        NodeList formItemsList = containerElement.getElementsByTagName(FormItemsXmlElementName);
        Element formItemsElement = (Element)formItemsList.item(0);
        if (formItemsElement != null)
        {
            NodeList formItemList = formItemsElement.getChildNodes();
            for (int index = 0; index < formItemList.getLength(); index++)
            {
                // Text and comment nodes between items are skipped; each element child is built by
                // the factory with this container as its owner.
                if (formItemList.item(index) instanceof Element)
                {
                    FormItem loadedFormItem = FormItemFactory.loadFormItem((Element)formItemList.item(index),this);
                    _formItems.add(loadedFormItem);
                }
            }             
        }
    }

    protected void saveFormItems(Element targetElement)    
    {
        // The FormItems element is always written, empty when there are no items, and is made in
        // the target element's own document.
        Element formItemsElement = targetElement.getOwnerDocument().createElement(FormItemsXmlElementName);
        for (FormItem formItem : _formItems)
        {
            formItemsElement.appendChild(formItem.saveToXml());
        }
        targetElement.appendChild(formItemsElement);
    }

    public Branch findBranchFromPath(String branchName)
    {
        // For a container named Form, the path Form returns the trunk, Form/A/B is stripped to A/B
        // and walks the trunk, its child A, then A's child B, and Other/A throws.
        if (branchName.equals(getContainerName()))
        {
            return this.getTrunk();
        }
        else
        {       
            Branch foundBranch = this.getTrunk();
            String searchName = branchName;
            if (!searchName.startsWith(this.getContainerName() + "/"))
            {
                throw new IllegalArgumentException("Unknown branch name " + branchName);
            }
            searchName = StringUtility.substringAfter(searchName, this.getContainerName() + "/");

            for (String name : searchName.split(String.valueOf('/')))
            {
                // A missing step at any depth ends the walk with an exception rather than
                // returning null.
                foundBranch = foundBranch.findBranch(name);
                if (foundBranch == null)
                {
                    throw new IllegalArgumentException("Unknown branch name " + searchName);
                }
            }
            return foundBranch;
        }
    }
//#endregion "Methods"

//#region "Properties and Built-in Events"
    public void addDataSource(String dataSourceName, IDataSource dataSource)
    {
        _dataSources.put(dataSourceName, dataSource);
    }

    public IDataSource findDataSource(String dataSourceName)
    {
        return _dataSources.get(dataSourceName);
    }

    public String getName()
    {
        return getContainerName();
    }

    public IFormItemContainer getContainer()
    {
        // A root container is its own container; any other reports the parent given at
        // construction.
        return this.isRoot() ? this : _parentContainer;
    }

    public List<FormItem> getFormItems()        
    {
        return _formItems;
    }

    public FormItem findFormItem(String fullName)        
    {
        // Names match ignoring case; the first match wins and null means none.
        for (FormItem formItem : _formItems)
        {
            if (formItem.getName().equalsIgnoreCase(fullName))
            {
                return formItem;
            }
        }
        return null;
    }

    public Branch getTrunk()
    {
        return _trunk;
    }

    public void setFormDataContainer(FormDataContainer value)
    {
        // Needs a trunk from loadTrunk or createTrunk; the data container is bound before formulas
        // are built against it.
        this.getTrunk().setFormDataContainer(value);

        if (this.containsFormulas())
        {
            this.getTrunk().createFormulas(this.getFormulaNameSpace(), value);
        }
    }

    public void clearFormDataContainer()
    {
        this.getTrunk().clearFormDataContainer();
        if (this.containsFormulas())
        {
            this.getTrunk().clearFormulas();
        }
    }

    abstract protected String getContainerName();

    public abstract String getFormulaNameSpace(); 

    public abstract IFormItemContainer findChildContainer(String childContainerName) throws IllegalStateException;

    public abstract boolean isRoot();

    public abstract boolean containsFormulas();
//#endregion "Properties and Built-in Events"
}
