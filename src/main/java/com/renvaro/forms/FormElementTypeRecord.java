/*
 * Describes one form element type and builds element instances by reflection from its class name.
 * It records the type's name, its class (kept both as a Class and as the class name passed as the
 * pair's value), whether it is a control, whether it is group compatible, and the setter map read
 * by FormElementFactory.getSetterMapForElement.
 */
package com.renvaro.forms;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.formelements.IFormElementWithFormItem;
import com.renvaro.forms.formelements.reflection.AnnotatedSetterMethod;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;

import java.util.Map;

public class FormElementTypeRecord extends NameValuePair
{
    private boolean control;
    private boolean groupCompatible;
    private Class<?> elementClass;
    private Map<String, AnnotatedSetterMethod> setterMap;

    public boolean isControl()
    {
        return control;
    }

    public void setControl(boolean control)
    {
        this.control = control;
    }

    public boolean isGroupCompatible()
    {
        return groupCompatible;
    }

    public FormElementTypeRecord(String name, boolean control, boolean groupCompatible, Class<?> formElementClass,
	    Map<String, AnnotatedSetterMethod> setterMap)
    {
        super(name, formElementClass.getName());

        this.elementClass = formElementClass;
        this.control = control;
        this.groupCompatible = groupCompatible;
        this.setterMap = setterMap;
    }

    /**
     * Loads the class by the name read back through getValue() and calls its constructor declared
     * with exactly one Block parameter. Any failure is rethrown wrapped in a RuntimeException,
     * including a missing constructor or a class that is not an IFormElement.
     */
    public IFormElement createFormElement(Block parentBlock)
    {
        try
        {
            Class<?> formElementClass = Class.forName(getValue());
            IFormElement formElement;

            formElement = (IFormElement) formElementClass.getDeclaredConstructor(Block.class).newInstance(parentBlock);
            return formElement;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public IFormElement createFormElement(Block parentBlock, FormItem formItem)
    {
        if (formItem == null)
        {
            throw new IllegalArgumentException("formItem null");
        }

        // The element is constructed before the type check, so its constructor has already run
        // when the IllegalAccessError below is thrown. That is an Error, not an Exception, so
        // catch (Exception) blocks in callers do not stop it.
        IFormElement formElement = createFormElement(parentBlock);
        IFormElementWithFormItem elementWithItem = formElement instanceof IFormElementWithFormItem
		? (IFormElementWithFormItem) formElement : null;
        if (elementWithItem != null)
        {
            elementWithItem.setItem(formItem);
        }
        else
        {
            throw new IllegalAccessError(String.format("Cannot create form element of type %1$s with a form item",
		    getName()));
        }

        return formElement;
    }

    public Class<?> getElementClass()
    {
        return elementClass;
    }

    public Map<String, AnnotatedSetterMethod> getSetterMap()
    {
        return setterMap;
    }
}
