/*
 * Holds one discovered element setter: the reflected method, its ElementPropertySetter annotation
 * and the type of its single parameter. ReflectionUtils.findSetterMethodOfName builds it, and
 * callSetterForProperty later reads it to convert a value and invoke the method.
 */
package com.renvaro.forms.formelements.reflection;

import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.lang.reflect.Method;

/**
 * Encapsulates details of {@link ElementPropertySetter} information
 * associated with a public method in an element.
 */
public class AnnotatedSetterMethod {
    private Method method;
    private ElementPropertySetter annotation;
    private Class<?> parameterType;

    public AnnotatedSetterMethod(Method method, ElementPropertySetter annotation, Class<?> parameterType) {
        this.method = method;
        this.annotation = annotation;
        this.parameterType = parameterType;
    }

    /**
     * The accessors are protected, so only this package and subclasses can read them.
     */
    protected Method getMethod() {
        return this.method;
    }

    protected ElementPropertySetter getAnnotation() {
        return this.annotation;
    }

    protected Class<?> getParameterType() {
        return this.parameterType;
    }
}
