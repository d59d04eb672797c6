/*
 * Describes one incoming change to a repeated group, read from an ItemGroup element: the action to
 * take, the id, the edit and remove flags, new values for plain items and updaters for nested
 * group items. Items are cloned from the parent group item's templates, so only names and types a
 * template knows are kept. loadFromXml sets the action and flags first, then scans the children
 * twice, once for DataItem and once for GroupDataItem. FormItemGroup.update later consumes the
 * results through getFormItems and getGroupUpdaters.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.utils.GroupFormDataUpdater;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormItemGroupChange
{
//#region "Fields"
    private boolean _allowEdit;
    private boolean _allowRemove;
    private int _id;
    private FormItemGroupAction _action;
    private boolean _selected;
    private List<FormItem> _formItems = new ArrayList<FormItem>();
    private List<GroupFormDataUpdater> _groupUpdaters = new ArrayList<GroupFormDataUpdater>();

    /**
     * Templates from the parent group item; clones of matching entries carry the incoming values.
     */
    private List<FormItem> _templateFormItems;
//#endregion "Fields"

//#region "Creation"
    public FormItemGroupChange(IGroupFormItem parentFormItem)        
    {
        this._templateFormItems = parentFormItem.getTemplateFormItems();
    }
//#endregion "Creation"

//#region "Properties and Built-in Events"
    public List<FormItem> getFormItems()
    {
        return _formItems;
    }

    public List<GroupFormDataUpdater> getGroupUpdaters()
    {
        return _groupUpdaters;
    }

    private FormItem cloneFormItem(FormItem sourceFormItem)
    {
        return sourceFormItem.clone();
    }

    public boolean isAllowEdit()
    {
        return _allowEdit;
    }

    public void setAllowEdit(boolean value)
    {
        _allowEdit = value;
    }

    public boolean isAllowRemove()
    {
        return _allowRemove;
    }

    public void setAllowRemove(boolean value)
    {
        _allowRemove = value;
    }

    public int getId()
    {
        return _id;
    }

    public void setId(int value)
    {
        _id = value;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean value)
    {
        _selected = value;
    }

    public FormItemGroupAction getAction()
    {
        return _action;
    }
//#endregion "Properties and Built-in Events"

//#region "Methods"
    public void loadFromXml(Element itemGroupElement)        
    {
        String attributeValue;

        attributeValue = itemGroupElement.getAttribute("id");
        // No id means a new group: the action is Add and the id stays zero.
        if (StringUtility.isNullOrEmpty(attributeValue))
        {
            this._action = FormItemGroupAction.Add;
        }
        else
        {
            // A non-numeric id throws NumberFormatException before the rest is read.
            this._id = Integer.parseInt(attributeValue);

            attributeValue = itemGroupElement.getAttribute("action");
            if (!StringUtility.isNullOrEmpty(attributeValue))
            {
                // valueOf needs the exact constant name, such as Update or Remove; any other text
                // throws IllegalArgumentException.
                this._action = FormItemGroupAction.valueOf(attributeValue);

            }
            else
            {
                // A known id with no action means Update.
                this._action = FormItemGroupAction.Update;
            }
        }

        attributeValue = itemGroupElement.getAttribute("allowEdit");
        // An absent flag defaults to true; any text other than true, in any case, gives false.
        this._allowEdit = StringUtility.isNullOrEmpty(attributeValue) ? true : Boolean.parseBoolean(attributeValue);

        attributeValue = itemGroupElement.getAttribute("allowRemove");
        this._allowRemove = StringUtility.isNullOrEmpty(attributeValue) ? true : Boolean.parseBoolean(attributeValue);

        // Items and nested updaters are read in two separate passes, so each list keeps document
        // order for its own tag.
        this.loadFormItems(itemGroupElement);

        this.loadGroupItems(itemGroupElement);
    }

    private void loadFormItems(Element itemGroupElement)           
    {
        NodeList itemNodes = itemGroupElement.getChildNodes();
        for (int index = 0; index < itemNodes.getLength(); index++)
        {
            Node itemNode = itemNodes.item(index);

            if (itemNode instanceof Element)
            {
                Element itemElement = (Element) itemNode;
                if (itemElement.getTagName().equals("DataItem"))
                {
                    SimpleFormDataItem formDataItem = new SimpleFormDataItem();
                    formDataItem.loadFromXml(itemElement);

                    FormItem formItemTemplate = null;
                    for (FormItem formItem : this._templateFormItems)
                    {
                        // A data item is kept only when a template has the same name and
                        // underlying type name.
                        if (formItem.getName().equals(formDataItem.getName()) &&
                            formItem.getUnderlyingTypeName().equals(formDataItem.getTypeName()))
                        {
                            formItemTemplate = formItem;
                            break;
                        }
                    }

                    if (formItemTemplate != null)
                    {
                        // A clone is used so the template keeps its own value; it joins the list
                        // before the value is set, so an exception from setValue leaves it in the
                        // list.
                        FormItem formItem = formItemTemplate.clone();
                        this._formItems.add(formItem);
                        formItem.setValue(formDataItem);
                    }
                }
            }
        }
    }

    public FormItem findFormItem(String qualifiedItemName)
    {
        for (FormItem formItem : this._formItems)
        {
            // Names match exactly and case-sensitively; null means none.
            if (formItem.getName().equals(qualifiedItemName))
            {
                return formItem;
            }
        }
        return null;
    }

    private void loadGroupItems(Element itemGroupElement)           
    {
        NodeList itemNodes = itemGroupElement.getChildNodes();
        for (int index = 0; index < itemNodes.getLength(); index++)
        {
            Node itemNode = itemNodes.item(index);

            if (itemNode instanceof Element)
            {
                Element itemElement = (Element) itemNode;
                if (itemElement.getTagName().equals("GroupDataItem"))
                {
                    GroupFormDataUpdater formDataUpdater = new GroupFormDataUpdater(); 
                    // This first load supplies the name used to find the template; the element is
                    // read again below against that template.
                    formDataUpdater.loadFromXml(itemElement);  

                    IGroupFormItem groupFormItemTemplate = null;
                    for (FormItem formItem : this._templateFormItems)
                    {
                        if (formItem instanceof IGroupFormItem &&
                            formItem.getName().equals(formDataUpdater.getName()))
                        {
                            groupFormItemTemplate = (IGroupFormItem) formItem;
                            break;
                        }
                    }

                    if (groupFormItemTemplate != null)
                    {
                        formDataUpdater.loadFromXml(itemElement, groupFormItemTemplate);

                        // Updaters with no matching group template are dropped.
                        this._groupUpdaters.add(formDataUpdater);
                    }
                }
            }
        }
    }
//#endregion "Methods"
}
