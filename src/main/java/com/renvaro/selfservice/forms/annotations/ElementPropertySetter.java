package com.renvaro.selfservice.forms.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an element setter that takes the value of the XML property named by xmlName. Kept at run
 * time, because ReflectionUtils reads it from the methods. The defaults are used only when the
 * XML value is empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ElementPropertySetter
{
    String xmlName();

    int defaultIntIfNoValue() default 0;

    char defaultCharIfNoValue() default ',';

    /**
     * A regular expression passed to String.split for collection parameters.
     */
    String stringTokeniser() default ",";
}
