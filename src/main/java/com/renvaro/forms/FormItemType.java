/*
 * Describes one form item type by its lookup name, display name, group-compatibility flag and
 * class name, and creates items of that class by reflection.
 */
package com.renvaro.forms;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class FormItemType extends NameValuePair
{
    private boolean _groupCompatible;
    private String _displayName;

    public String getDisplayName()
    {
        return _displayName;
    }

    public boolean isGroupCompatible()
    {
        return _groupCompatible;
    }

    public FormItemType(String itemType, String displayName, boolean isGroupCompatible, String className)
    {
        super(itemType, className);

        _displayName = displayName;
        _groupCompatible = isGroupCompatible;
    }

    /**
     * Calls the constructor declared with parameters (String, IFormItemContainer). On any failure
     * it logs an error naming the class and rethrows the cause wrapped in a RuntimeException, so
     * callers only see an unchecked exception.
     */
    public FormItem createFormItem(String name, IFormItemContainer container)
    {
        try
        {
            Class<?> formItemClass = Class.forName(getValue());
            FormItem formItem = (FormItem) formItemClass.getDeclaredConstructor(String.class, IFormItemContainer.class)
                    .newInstance(name, container);
            return formItem;
        }
        catch (Exception e)
        {
            EventLog.addLogEntry(LogSeverity.Error, "Failed to create item of type " + getValue());
            throw new RuntimeException(e);
        }
    }
}
