/*
 * Keeps one process-wide list of form element type records and turns a short type name into a new
 * element through the matching record. The list is filled once by
 * ReflectionUtils.findAllFormElements when createFactory builds the single factory. Callers must
 * run createFactory before getInstance, which returns null until then; later createFactory calls
 * only log and leave the list as it is. The lookups filter the list for controls, find a setter
 * map by exact class, or build an element with or without a form item, and throw
 * IllegalArgumentException for an unknown name.
 */
package com.renvaro.forms;

import android.content.Context;
import android.util.Log;

import com.renvaro.forms.formelements.FormElementDataObject;
import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.formelements.reflection.AnnotatedSetterMethod;
import com.renvaro.forms.formelements.reflection.ReflectionUtils;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormElementFactory
{

    /**
     * Static and shared through the single instance; loadFormElementTypes appends to it during
     * construction.
     */
    private static List<FormElementTypeRecord> _formElementTypes = new ArrayList<FormElementTypeRecord>();

    public static void createFactory(Context context, List<String> libraries)
    {
        if (instance == null)
        {
            instance = new FormElementFactory(context, libraries);
        }
        else
        {
            Log.d("FormElementFactory", "Not creating element factory as one exists already");
        }
    }

    public static FormElementFactory getInstance()
    {
        return instance;
    }

    private FormElementFactory(Context context, List<String> libraries)
    {
        loadFormElementTypes(context, libraries);
    }

    private static FormElementFactory instance = null;

    /**
     * Returns the live list itself, so callers see and share the same records the lookups use.
     */
    public List<FormElementTypeRecord> getFormElementTypes()
    {
        return _formElementTypes;
    }

    public List<FormElementTypeRecord> getControlTypes()
    {
        List<FormElementTypeRecord> types = new ArrayList<FormElementTypeRecord>();
        for (FormElementTypeRecord type : _formElementTypes)
        {
            if (type.isControl())
            {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * Keeps only records that are both controls and group compatible; a group-compatible record
     * that is not a control is left out.
     */
    public List<FormElementTypeRecord> getGroupableControlTypes()
    {
        List<FormElementTypeRecord> types = new ArrayList<FormElementTypeRecord>();
        for (FormElementTypeRecord type : _formElementTypes)
        {
            if (type.isControl())
            {
                if (type.isGroupCompatible())
                {
                    types.add(type);
                }
            }
        }
        return types;
    }

    private void loadFormElementTypes(Context context, List<String> libraries)
    {
        if (_formElementTypes == null)
        {
            _formElementTypes = new ArrayList<FormElementTypeRecord>();
        }

        List<FormElementTypeRecord> types = ReflectionUtils.findAllFormElements(context, libraries);
        _formElementTypes.addAll(types);
    }

    /**
     * Matches the exact runtime class with ==, so a subclass of a registered element class finds
     * no map and the result is null; the first matching record wins.
     */
    public Map<String, AnnotatedSetterMethod> getSetterMapForElement(FormElementDataObject data)
    {
        for (FormElementTypeRecord type : _formElementTypes)
        {
            if (type.getElementClass() == data.getClass())
            {
                return type.getSetterMap();
            }
        }
        return null;
    }

    public IFormElement createFormElement(String typeAsString, Block block, FormItem formItem)
    {
        FormElementTypeRecord type = null;
        for (FormElementTypeRecord typeRecord : _formElementTypes)
        {
            // Compares only the simple class name after the last dot of the record's class name.
            // For a value a.b.LabelElement the key is LabelElement; a value without a dot is
            // compared whole, because lastIndexOf gives -1 and the substring starts at 0. The
            // first match in list order is used.
            if (typeRecord.getValue().substring(typeRecord.getValue().lastIndexOf(".") + 1).equals(typeAsString))
            {
                type = typeRecord;
                break;
            }
        }
        if (type == null)
        {
            throw new IllegalArgumentException(String.format("Element type '%1$s' is not supported", typeAsString));
        }

        return type.createFormElement(block, formItem);
    }

    /**
     * Same lookup as the overload above, but builds the element from the block alone, without
     * attaching a form item.
     */
    public IFormElement createFormElement(String typeAsString, Block block)
    {
        FormElementTypeRecord type = null;
        for (FormElementTypeRecord typeRecord : _formElementTypes)
        {
            if (typeRecord.getValue().substring(typeRecord.getValue().lastIndexOf(".") + 1).equals(typeAsString))
            {
                type = typeRecord;
                break;
            }
        }
        if (type == null)
        {
            throw new IllegalArgumentException(String.format("Element type '%1$s' is not supported", typeAsString));
        }

        return type.createFormElement(block);
    }
}
