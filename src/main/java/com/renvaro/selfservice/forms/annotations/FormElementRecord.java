/*
 * Holds a class name and an element name. They are set only in the constructor and exposed through
 * getters with no setters.
 */
package com.renvaro.selfservice.forms.annotations;

public class FormElementRecord
{
    private String className;
    private String elementName;

    public FormElementRecord(String className, String elementName)
    {
        this.className = className;
        this.elementName = elementName;
    }

    public String getClassName()
    {
        return className;
    }



    public String getElementName()
    {
        return elementName;
    }
}
