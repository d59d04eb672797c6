package com.renvaro.forms.formitems.formdataitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.structure.IGroupFormItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupFormDataItem extends FormDataItem 
{
    private List<FormItemGroup> _itemGroups;
    public List<FormItemGroup> getItemGroups()
    {
        return _itemGroups;
    }

    public GroupFormDataItem()
    {
        setTypeName("group");
    }

    public GroupFormDataItem(List<FormItemGroup> itemGroups)
    {
        _itemGroups = itemGroups;
    }

    /**
     * Saves this data item to XML.
     *
     * @param parentDocument Document used to create the element
     * @return The created element
     */
    @Override
    public Element saveToXml(Document parentDocument)
    {
        Element rootElement = parentDocument.createElement("GroupDataItem");
        rootElement.setAttribute("name", getName());
        saveItemGroups(rootElement);
        return rootElement;
    }

    private void saveItemGroups(Element parentElement)
    {
        if (_itemGroups != null)
        {
            for (FormItemGroup formItemGroup : _itemGroups)
            {
                parentElement.appendChild(formItemGroup.saveToXml(parentElement.getOwnerDocument()));
            }
        }
    }

    /// <summary>
    /// Saves this data item to XML.
    /// </summary>
    /// <param name="parentDocument">Document used to create the element</param>
    /// <param name="imageGuids">A list of imageGuids passed on to each item group</param>
    /// <returns>The created element</returns>
    public Element saveToXml(Document parentDocument, List<String> imageGuids)
    {
        Element rootElement = parentDocument.createElement("GroupDataItem");
        rootElement.setAttribute("name", getName());
        saveItemGroups(rootElement, imageGuids);

        return rootElement;
    }

    private void saveItemGroups(Element parentElement, List<String> imageGuids)
    {
        if (_itemGroups != null)
        {
            for (FormItemGroup formItemGroup : _itemGroups)
            {
                parentElement.appendChild(formItemGroup.saveToXml(parentElement.getOwnerDocument(), imageGuids));
            }
        }
    }

    /**
     * Loads this data item from XML.
     *
     * @param xml XML to load from
     */
    @Override
    public void loadFromXml(Element xml)
    {
        setName(xml.getAttribute("name"));
    }

    /**
     * Loads the item groups of this data item from XML.
     *
     * @param xml                   The XML to load from
     * @param parentFormGroup       The group form item associated with this data item
     */
    public void loadItemGroups(Element xml, IGroupFormItem parentFormGroup, boolean preventChildModification)
    {
        List<FormItemGroup> children = new ArrayList<FormItemGroup>();
        NodeList imageNodes = xml.getChildNodes();
        for (int i = 0; i < imageNodes.getLength(); i++) 
        {
            Node firstNode = imageNodes.item(i);
            if (firstNode instanceof Element) 
            {
                Element firstElement = (Element) firstNode;
                if (firstElement.getTagName().equals("ItemGroup") )
                {
                    FormItemGroup itemGroup = new FormItemGroup(parentFormGroup, preventChildModification);
                    itemGroup.loadFromXml(firstElement);
                    children.add(itemGroup);
                }
            }
        }
        _itemGroups = children;
    }
}
