/*
 * Reads a group form item's data from XML: one overload takes the name from the element's name
 * attribute, the other turns each direct ItemGroup child into a FormItemGroupChange bound to the
 * given group form item and appends it to the change list. The two overloads set separate state
 * and can be called in either order.
 */
package com.renvaro.forms.formitems.utils;

import com.renvaro.forms.structure.FormItemGroupChange;
import com.renvaro.forms.structure.IGroupFormItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupFormDataUpdater {
    
    private String _name;
    public String getName() { return this._name ; }
    public void setName(String value) { this._name = value; }

    private List<FormItemGroupChange> _changes;
    public List<FormItemGroupChange> getChanges() { return this._changes ; }
    
    public GroupFormDataUpdater()
    {
        // The list starts empty and getChanges returns this same list, so changes appended later
        // are visible to callers already holding it.
        _changes = new ArrayList<FormItemGroupChange>();
    }
    
    public void loadFromXml(Element itemElement)
    {
        // Per DOM, getAttribute returns an empty string, not null, when the attribute is absent.
        setName(itemElement.getAttribute("name"));
    }
    
    public void loadFromXml(Element itemElement, IGroupFormItem groupFormItem)
    {
        NodeList nodes = itemElement.getChildNodes();
        // Only direct children are scanned; text and comment nodes fail the Element check and are
        // skipped, and calling this again appends the same changes a second time.
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element)
            {
                Element itemGroupElement = (Element)node;
                if (itemGroupElement.getTagName().equals("ItemGroup"))
                {
                    FormItemGroupChange change = new FormItemGroupChange(groupFormItem);
                    change.loadFromXml(itemGroupElement);
                    this._changes.add(change);
                }
            }
        }
    }
}
