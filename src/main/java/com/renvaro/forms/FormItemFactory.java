/*
 * Holds a static table of eighteen form item types and creates FormItem instances from it. A
 * static initializer fills the table when the class is first used. A type name such as Date or
 * Multi Option List is looked up in the table, and the matching FormItemType builds the item by
 * reflection from its class name. loadFormItem does the same from the type and name attributes of
 * an XML element, then lets the new item read the rest of that element.
 */
package com.renvaro.forms;

import com.renvaro.forms.formitems.BranchFormItem;
import com.renvaro.forms.formitems.CallFormItem;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.formitems.DataTreeFormItem;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.EventFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.ImageFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.MultiOptionListFormItem;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.formitems.RequestFormItem;
import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formitems.SubTaskFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class FormItemFactory
{
    /**
     * Each entry pairs the type name used for lookup with a display name and a class name; every
     * entry is marked group compatible.
     */
    private static List<FormItemType> _availableItemTypes;

    static
    {
        loadFormItemTypes();
    }

    /**
     * Public, and each call appends all eighteen entries again; since lookup stops at the first
     * name match, repeated entries do not change which type is chosen.
     */
    public static void loadFormItemTypes()
    {
        if (_availableItemTypes == null)
        {
            _availableItemTypes = new ArrayList<FormItemType>();
        }

        _availableItemTypes.add(new FormItemType("Branch", "Branch Status", true, BranchFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Call", "Call", true, CallFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Data List", "Data List", true, DataListFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Data Tree", "Data Tree", true, DataTreeFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Date", "Date", true, DateFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Date Time", "Date Time", true, DateTimeFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Decimal", "Decimal", true, DecimalFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Event", "Event", true, EventFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Group", "Group", true, GroupFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Image", "Image", true, ImageFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Integer", "Integer", true, IntegerFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Multi Option List", "Multi Option List", true,
		MultiOptionListFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Option List", "Option List", true, OptionListFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Request", "Request", true, RequestFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Signature", "Signature", true, SignatureFormItem.class.getName()));
        // The lookup name and the display name differ here: String must be passed to
        // createFormItem, while Text is only the display name.
        _availableItemTypes.add(new FormItemType("String", "Text", true, StringFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("SubTask", "Sub-task Status", true, SubTaskFormItem.class.getName()));
        _availableItemTypes.add(new FormItemType("Time", "Time", true, TimeFormItem.class.getName()));
    }

    public static FormItem createFormItem(String itemType, String name, IFormItemContainer container)
    {
        FormItemType type = null;
        // Exact, case-sensitive match on the type name, not the display name. Date Time finds
        // DateTimeFormItem, but date time matches nothing and leads to IllegalArgumentException.
        for (FormItemType typeRecord : _availableItemTypes)
        {
            if (typeRecord.getName().equals(itemType))
            {
                type = typeRecord;
                break;
            }
        }
        if (type == null)
        {
            throw new IllegalArgumentException(String.format("Unknown Form Item type '%1$s'", itemType));
        }

        return createFormItem(type, name, container);
    }

    public static FormItem createFormItem(FormItemType type, String name, IFormItemContainer container)
    {
        return type.createFormItem(name, container);
    }

    public static FormItem loadFormItem(Element element, IFormItemContainer container)
    {
        // The item is created first with its name and container, and only then does loadFromXml
        // read the element, so a bad type attribute fails before any XML content is read.
        FormItem formItem = createFormItem(element.getAttribute("type"), element.getAttribute("name"), container);
        formItem.loadFromXml(element);
        return formItem;
    }
}
