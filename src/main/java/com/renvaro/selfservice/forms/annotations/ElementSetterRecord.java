/*
 * Holds a class name, a method name and a property name. They are set only in the constructor and
 * read back through getters, and nothing can change them afterwards.
 */
package com.renvaro.selfservice.forms.annotations;

public class ElementSetterRecord
{
    private String className;
    private String methodName;
    private  String propertyName;

    public ElementSetterRecord(String className, String methodName, String propertyName)
    {
        this.className = className;
        this.methodName = methodName;
        this.propertyName = propertyName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
