/*
 * Represents one repeated group of form items owned by a group form item, holding its values plus
 * id, edit, remove and selection flags. Its items come from the parent's template items, and it
 * shares the parent data container's form definition and task. Values come in through loadFromXml,
 * copyValuesFrom and update, which match incoming items to existing ones by name, and go out
 * through saveToXml as ItemGroup elements. beginEdit keeps a clone as a snapshot that commitEdit
 * drops and cancelEdit copies back, and selection changes and updates are reported to registered
 * listeners.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.EmptyEventObject;
import com.renvaro.forms.formitems.utils.GroupFormDataUpdater;
import com.renvaro.forms.listeners.SelectedChangedListener;
import com.renvaro.forms.listeners.SelectedListenerSupport;
import com.renvaro.forms.listeners.UpdatedListener;
import com.renvaro.forms.listeners.UpdatedSupport;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.utilities.EventLog;

import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormItemGroup extends FormDataContainer
{
//#region "Fields"
    private SelectedListenerSupport _selectedChangedSupport = new SelectedListenerSupport();
    private UpdatedSupport _updatedSupport = new UpdatedSupport();

    /**
     * Source of the template items, the data container, task data XML and the group name used in
     * log messages.
     */
    private IGroupFormItem _parentFormItem; 
    private boolean _allowEdit;
    private boolean _allowRemove;
    private int _id;
    private boolean _isSelected;

    /**
     * Snapshot set by beginEdit and cleared by commitEdit or cancelEdit; null while no edit is
     * open.
     */
    private FormItemGroup _savedData;
//#endregion "Fields"

//#region "Creation"
    public FormItemGroup(IGroupFormItem parentFormItem, boolean withFormulas)        
    {
        // The form definition and template items both come from the parent item's data container,
        // so the parent must already have one.
        super(parentFormItem.getDataContainer().getFormDefinition(), parentFormItem.getTemplateFormItems(), withFormulas);

        this._parentFormItem = parentFormItem;
        // The parent data container is set first because the task is read from it on the next
        // line.
        this.setParentDataContainer(parentFormItem.getDataContainer());
        this.setTask(this.getParentDataContainer().getTask());
        this._allowEdit = true;
        this._allowRemove = true;
        this.createFormulas();
    }
//#endregion "Creation"

//#region "Properties and Built-in Events"
    public void registerSelectedChangedListener(SelectedChangedListener listener)
    {
        _selectedChangedSupport.registerListener(listener);
    }

    public void unregisterSelectedChangedListener(SelectedChangedListener listener)
    {
        _selectedChangedSupport.unregisterListener(listener);
    }

    public void registerUpdatedListener(UpdatedListener listener)
    {
        _updatedSupport.registerListener(listener);
    }

    public void unregisterUpdatedListener(UpdatedListener listener)
    {
        _updatedSupport.unregisterListener(listener);
    }

    public IGroupFormItem getParentFormItem()
    {
        return _parentFormItem;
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
        return _isSelected;
    }

    public void setIsSelected(boolean value)
    {
        // Setting the same value again changes nothing and fires no event.
        if (value != _isSelected)
        {
            _isSelected = value;
            if (_selectedChangedSupport.hasListeners())
            {
                // Listeners run on a new thread, so this setter returns before they are called.
                // The value they get is the one set by this call.
                final boolean selected = value;
                new Thread(
                    new Runnable()
                    {
                        public void run() {
                            _selectedChangedSupport.fireEvent(new DataEventObject<Boolean>(FormItemGroup.this, selected));
                        }
                    }
                ).start();
            }
        }
    }

    public Element getTaskDataXml()
    {
        return this._parentFormItem.getTaskDataXml();
    }

    public Element getTaskDataXml(List<String> propertyPaths)
    {
        // The parent builds the XML for this group alone, limited to the listed property paths.
        return this._parentFormItem.getTaskDataXml(this, propertyPaths);
    }

    public Element saveToXml(Document document)
    {
        //<ItemGroup>
        Element itemGroupElement = document.createElement("ItemGroup");
        // These attributes are the ones loadFromXml reads back, written as decimal and true/false
        // text.
        itemGroupElement.setAttribute("id", Integer.toString(this._id));
        itemGroupElement.setAttribute("allowRemove", Boolean.toString(this._allowRemove));
        itemGroupElement.setAttribute("allowEdit", Boolean.toString(this._allowEdit));
        itemGroupElement.setAttribute("selected", Boolean.toString(this._isSelected));

        // Each item writes its current value as an element, in list order.
        saveAllFormItems(itemGroupElement);
        //</ItemGroup> 
        return itemGroupElement;
    }

    public Element saveToXml(Document document, List<String> propertyPaths)
    {
        //<ItemGroup>
        Element itemGroupElement = document.createElement("ItemGroup");
        itemGroupElement.setAttribute("id", Integer.toString(this._id));
        itemGroupElement.setAttribute("allowRemove", Boolean.toString(this._allowRemove));
        itemGroupElement.setAttribute("allowEdit", Boolean.toString(this._allowEdit));
        itemGroupElement.setAttribute("selected", Boolean.toString(this._isSelected));

        // Only items named by propertyPaths are written; the attributes match the full save.
        saveNamedFormItems(itemGroupElement, propertyPaths, this.getFormItems());
        //</ItemGroup> 
        return itemGroupElement;
    }

    public void loadFromXml(Element itemGroupElement)
    {
        String attributeValue;

        attributeValue = itemGroupElement.getAttribute("id");
        if (attributeValue != null && !attributeValue.isEmpty())
        {
            // Text that is not a whole decimal number makes parseInt throw NumberFormatException
            // before any items load.
            this._id = Integer.parseInt(attributeValue);
        }

        attributeValue = itemGroupElement.getAttribute("allowEdit");
        if (attributeValue != null && !attributeValue.isEmpty())
        {
            // Boolean.parseBoolean gives true only for "true" in any case. Any other text reads
            // as false; a missing or empty value keeps the default.
            this._allowEdit = Boolean.parseBoolean(attributeValue);
        }

        attributeValue = itemGroupElement.getAttribute("allowRemove");
        if (attributeValue != null && !attributeValue.isEmpty())
        {
            this._allowRemove = Boolean.parseBoolean(attributeValue);
        }

        attributeValue = itemGroupElement.getAttribute("selected");
        // An absent attribute comes back from getAttribute as an empty string, which parses to
        // false; the field is set directly, so selection listeners are not told.
        if (attributeValue != null)
        {
            this._isSelected = Boolean.parseBoolean(attributeValue);
        }

        // Values are applied to items already built from the templates; no items are added.
        this.loadFormItems(itemGroupElement);
    }

    public FormItemGroup clone()
    {
        // The clone is built without formulas, takes the id and item values, then the flags; no
        // listener has been registered on it yet, so setIsSelected fires nothing for it.
        FormItemGroup clonedItemGroup = new FormItemGroup(this._parentFormItem, false);
        clonedItemGroup.setId(this._id);
        clonedItemGroup.copyValuesFrom(this);
        clonedItemGroup.setAllowEdit(this._allowEdit);
        clonedItemGroup.setAllowRemove(this._allowRemove);
        clonedItemGroup.setIsSelected(this._isSelected);
        return clonedItemGroup;
    }

    public void copyValuesFrom(FormItemGroup newData)
    {
        // The default comparer matches items by exact, case-sensitive name.
        this.copyValuesFrom(newData, new DefaultFormItemComparer());
    }

    public void copyValuesFrom(FormItemGroup newData, Comparator<FormItem> comparer)
    {
        // Each incoming item gives its saved value to the first existing item the comparer ranks
        // equal; incoming items with no match are skipped.
        for (FormItem data : newData.getFormItems())
        {
            FormItem existingFormItem = null;
            for (FormItem formItem : this.getFormItems())
            {
                if (comparer.compare(data, formItem) == 0)
                {
                    existingFormItem = formItem;
                    break;
                }
            }

            if (existingFormItem != null)
            {
                existingFormItem.setValue(data.saveValue());
            }
        }

        // One update event is fired after all items are copied, even when nothing matched.
        if (_updatedSupport.hasListeners())
        {
            _updatedSupport.fireEvent(new EmptyEventObject());
        }
    }

    private void saveAllFormItems(Element element)
    {
        for (FormItem formItem : this.getFormItems())
        {
            // Each item's value is saved as a data item and turned into XML in the target
            // element's document.
            element.appendChild(formItem.saveValue().saveToXml(element.getOwnerDocument()));
        }
    }

    private void loadFormItems(Element element)
    {
        FormItem formItem;
        IGroupFormItem groupFormItem;
        NodeList childNodes = element.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++)
        {
            if (childNodes.item(index) instanceof Element)
            {
                Element childElement = (Element) childNodes.item(index);
                // DataItem children set plain items, GroupDataItem children update nested group
                // items, and other tags are ignored.
                if (childElement.getTagName().equals("DataItem"))
                {
                    SimpleFormDataItem formDataItem = new SimpleFormDataItem();
                    formDataItem.loadFromXml(childElement);

                    formItem = null;
                    for (FormItem loopFormItem : this.getFormItems())
                    {
                        // A match needs both the same name and the same underlying type name; with
                        // no match the value is dropped.
                        if (loopFormItem.getName().equals(formDataItem.getName()) &&
                                loopFormItem.getUnderlyingTypeName().equals(formDataItem.getTypeName()))
                        {
                            formItem = loopFormItem;
                            break;
                        }
                    }
                    if (formItem != null)
                    {
                        try
                        {
                            formItem.setValue(formDataItem);
                        }
                        catch (Exception ex)
                        {
                            // Errors are logged, not rethrown, so one bad value does not stop the
                            // rest of the group from loading.
                            EventLog.logException(ex, String.format("Loading Task data: Error setting value of form item named %1$s of type %2$s in group item %3$s with value %4$s", formItem.getName(), formItem.getUnderlyingTypeName(), this._parentFormItem.getGroupName(), formDataItem.getValue()));
                        }
                    }
                }
                else if (childElement.getTagName().equals("GroupDataItem"))
                {
                    GroupFormDataUpdater groupUpdater = new GroupFormDataUpdater();
                    // The first load gives the updater the name used in the lookup below; it is
                    // loaded again against the matched group item before its changes are applied.
                    groupUpdater.loadFromXml(childElement);

                    groupFormItem = null;
                    for (FormItem loopFormItem : this.getFormItems())
                    {
                        if (loopFormItem instanceof IGroupFormItem &&
                                loopFormItem.getName().equals(groupUpdater.getName()))
                        {
                            groupFormItem = (IGroupFormItem) loopFormItem;
                            groupUpdater.loadFromXml(childElement, groupFormItem);
                            break;
                        }
                    }

                    if (groupFormItem != null)
                    {
                        groupFormItem.updateValues(groupUpdater.getChanges());
                    }
                }
            }
        }
    }

    public boolean isValid()
    {
        for (FormItem formItem : this.getFormItems())
        {
            // A non-null result from validate counts as a failure; the first one ends the check,
            // and a group with no items is valid.
            if (formItem.validate() != null)
            {
                return false;
            }
        }

        return true;
    }
//#endregion "Properties and Built-in Events"

//#region "Methods"
    public void updateData(TaskData task)        
    {
        // Updating task data is passed on to the parent data container.
        this.getParentDataContainer().updateData(task);
    }

    public void update(FormItemGroupChange newData)           
    {
        FormItem destFormItem;

        for (FormItem sourceFormItem : newData.getFormItems())
        {
            destFormItem = null;
            for (FormItem existingFormItem : this.getFormItems())
            {
                // Plain items are matched by name only, not by type as in loadFromXml.
                if (existingFormItem.getName().equals(sourceFormItem.getName()))
                {
                    destFormItem = existingFormItem;
                    break;
                }
            }

            if (destFormItem != null)
            {
                FormDataItem sourceFormData = sourceFormItem.saveValue();
                // The value is marked as an update before being set on the matching item.
                sourceFormData.setUpdate(true);
                destFormItem.setValue(sourceFormData);
            }
        }

        IGroupFormItem groupFormItem;
        for (GroupFormDataUpdater groupUpdater : newData.getGroupUpdaters()) 
        {
            groupFormItem = null;
            for (FormItem formItem : this.getFormItems())
            {
                // Nested group items are matched by name and must implement IGroupFormItem;
                // updaters with no match are skipped.
                if (formItem instanceof IGroupFormItem && formItem.getName().equals(groupUpdater.getName()))
                {
                    groupFormItem = (IGroupFormItem) formItem;
                    break;
                }
            }

            if (groupFormItem != null)
            {
                groupFormItem.updateValues(groupUpdater.getChanges()); 
            }
        }

        // As in copyValuesFrom, one event follows all the changes.
        if (_updatedSupport.hasListeners())
        {
            _updatedSupport.fireEvent(new EmptyEventObject());
        }
    } 

    /**
     * Calling beginEdit again replaces the earlier snapshot, so only the latest one can be
     * restored.
     */
    public void beginEdit()
    {
        // The snapshot is taken before beginEdit returns.
        _savedData = clone();
    }

    public void commitEdit()
    {
        // Dropping the snapshot keeps the current values; a later cancelEdit then restores
        // nothing.
        this._savedData = null;
    }

    public void cancelEdit()
    {
        // The snapshot is cleared here; restoring from it runs on a new thread, after cancelEdit
        // returns.
        final FormItemGroup savedData = _savedData;
        _savedData = null;
        new Thread(
            new Runnable()
            {
                public void run() {
                    // With no open edit the thread does nothing.
                    if (savedData != null)
                    {
                        // Restoring goes through copyValuesFrom, so it copies item values only,
                        // not the flags, and fires the update event.
                        copyValuesFrom(savedData);
                    }
                }
            }
        ).start();
    }
//#endregion "Methods"

    private class DefaultFormItemComparer implements Comparator<FormItem>
    { 
        public int compare(FormItem lhs, FormItem rhs)        
        {
            // A null item compares as an empty name; zero means equal names, which is all
            // copyValuesFrom checks for.
            String lhsName = lhs == null ? "" : lhs.getName();
            String rhsName = rhs == null ? "" : rhs.getName();

            return lhsName.compareTo(rhsName);
        } 
    }
}
