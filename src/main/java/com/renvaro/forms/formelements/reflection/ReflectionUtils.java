/*
 * Builds, at runtime, a registry of form element classes and their property setters from generated
 * lists of annotated classes, and converts string property values into setter arguments.
 * findAllFormElements first loads each class that declares setters, then collects for every form
 * element class the setters that apply to it, keyed by property name. callSetterForProperty later
 * uses one of those entries to turn a text value into the parameter's type and invoke the setter
 * reflectively. Any class or setter that cannot be resolved aborts discovery with an
 * IllegalStateException.
 */
package com.renvaro.forms.formelements.reflection;

import android.content.Context;
import android.util.Log;

import com.renvaro.common.ObservableCollection;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.FormElementTypeRecord;
import com.renvaro.forms.formelements.FormElementDataObject;
import com.renvaro.forms.generated.annotationset.ElementPropertySetters;
import com.renvaro.forms.generated.annotationset.FormElementClasses;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;
import com.renvaro.selfservice.forms.annotations.ElementSetterRecord;
import com.renvaro.selfservice.forms.annotations.FormElementRecord;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for discovering form element classes, their setter methods
 * and their associated annotations.
 *
 * Uses generated classes listing the classes in the application that carry
 * the form element and element property setter annotations.
 */
public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";
    /**
     * When true, discovery writes each class it finds, together with that class's setter names, to
     * the event log.
     */
    private static boolean ENABLE_LOGGING = false;

    private ReflectionUtils() {
    }

    public static void callSetterForProperty(FormElementDataObject element, AnnotatedSetterMethod setter, String propertyValue) {
        Class<?> paramType = setter.getParameterType();
        ElementPropertySetter annotation = setter.getAnnotation();

        Object parameterValue = propertyValue;

        if (String.class.isAssignableFrom(paramType)) {
            parameterValue = propertyValue;
        } else if (boolean.class.isAssignableFrom(paramType)) {
            parameterValue = Boolean.parseBoolean(propertyValue);
        } else if (int.class.isAssignableFrom(paramType)) {
            // Null or empty text falls back to the annotation's defaultIntIfNoValue(); "15" gives
            // 15, while non-numeric text throws a NumberFormatException out of this method.
            if (StringUtility.isNullOrEmpty(propertyValue)) {
                parameterValue = annotation.defaultIntIfNoValue();
            } else {
                parameterValue = Integer.parseInt(propertyValue);
            }
        } else if (Double.class.isAssignableFrom(paramType)) {
            if (StringUtility.isNullOrEmpty(propertyValue)) {
                parameterValue = Double.valueOf(annotation.defaultIntIfNoValue());
            } else {
                parameterValue = Double.valueOf(propertyValue);
            }
        } else if (char.class.isAssignableFrom(paramType)) {
            if (StringUtility.isNullOrEmpty(propertyValue)) {
                parameterValue = annotation.defaultCharIfNoValue();
            } else {
                // Only the first character is kept, so "AM" becomes 'A'.
                parameterValue = Character.valueOf(propertyValue.charAt(0));
            }
        } else if (ObservableCollection.class.isAssignableFrom(paramType)) {
            ObservableCollection<String> valueColl = new ObservableCollection<String>();
            // String.split treats the tokeniser as a regular expression, and empty pieces are
            // dropped: with "," the text "a,,b" yields [a, b].
            for (String string : propertyValue.split(annotation.stringTokeniser())) {
                if (!StringUtility.isNullOrEmpty(string)) {
                    valueColl.add(string);
                }
            }
            parameterValue = valueColl;
        } else if (Collection.class.isAssignableFrom(paramType)) {
            Collection<String> valueColl = new ArrayList<String>();
            for (String string : propertyValue.split(annotation.stringTokeniser())) {
                if (!StringUtility.isNullOrEmpty(string)) {
                    valueColl.add(string);
                }
            }
            parameterValue = valueColl;
        } else {
            // A parameter type with no mapping fails before any invocation.
            throw new IllegalStateException("Unknown mapping from String to parameter type " + paramType);
        }

        try {
            // Any failure, including an exception thrown inside the setter, is printed and
            // rethrown as an IllegalStateException that names the setter and the element class and
            // keeps the original exception as its cause.
            setter.getMethod().invoke(element, parameterValue);
        } catch (Exception e) {
            e.printStackTrace();
            String setterName = setter.getMethod().getName();
            String elementType = element.getClass().getName();
            String exceptionMsg = e.getMessage();
            throw new IllegalStateException("Setter invocation failed for " + setterName + " on " + elementType + "; internal message: "
                    + exceptionMsg, e);
        }
    }

    public static List<FormElementTypeRecord> findAllFormElements(final Context context, List<String> resolveErrors) {
        final long startTime = System.currentTimeMillis();

        // Maps each class name to its loaded class for every type that declares annotated setters;
        // several setter records can share one class, so containsKey avoids loading it again.
        Map<String, Class<?>> setterInterfaces = new HashMap<String, Class<?>>();
        Set<ElementSetterRecord> elementTypeRecords = ElementPropertySetters.getAnnotatedElementSetters();
        for (final ElementSetterRecord elementType : elementTypeRecords) {
            if (!setterInterfaces.containsKey(elementType.getClassName())) {
                try {
                    Class<?> clazz = context.getClassLoader()
                        .loadClass(elementType.getClassName());
                    setterInterfaces.put(elementType.getClassName(), clazz);
                } catch (ClassNotFoundException e) {
                    // A listed class that the app's class loader cannot find stops discovery
                    // entirely.
                    throw new IllegalStateException("Couldn't load setter-tagged class " + elementType.getClassName());
                }
            }
        }

        List<FormElementTypeRecord> elementsData = new ArrayList<FormElementTypeRecord>();

        Set<FormElementRecord> classRecords = FormElementClasses.getAnnotatedFormElements();
        for (FormElementRecord formElementRecord : classRecords) {
            String className = formElementRecord.getClassName();
            try {
                Class<?> clazz = context.getClassLoader()
                    .loadClass(className);

                Map<String, AnnotatedSetterMethod> setters = createSetterMap(context, clazz, setterInterfaces);

                if (ENABLE_LOGGING) {
                    EventLog.addLogEntry(TAG, LogSeverity.Information, "Found class: " + className);
                }
                elementsData.add(new FormElementTypeRecord(formElementRecord.getElementName(), false, false, clazz, setters));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Couldn't load form element class " + className);
            }
        }

        // The elapsed time of the whole discovery goes to the debug log regardless of
        // ENABLE_LOGGING.
        final long duration = System.currentTimeMillis() - startTime;
        Log.d(TAG, "Time to find all elements using reflection: " + duration + " msec");

        return elementsData;
    }

    /**
     * For one element class, collects every recorded setter whose declaring type is the class
     * itself or a supertype or interface it inherits, keyed by the property's XML name; a later
     * record with the same XML name replaces an earlier one.
     */
    private static Map<String, AnnotatedSetterMethod> createSetterMap(Context context, Class<?> clazz, Map<String, Class<?>> mappedInterfaces) {
        Map<String, AnnotatedSetterMethod> setters = new HashMap<String, AnnotatedSetterMethod>();

        Set<ElementSetterRecord> elements = ElementPropertySetters.getAnnotatedElementSetters();
        for (ElementSetterRecord elementSetter : elements) {
            String interfaceName = elementSetter.getClassName();

            Class<?> interfaceClass = mappedInterfaces.get(elementSetter.getClassName());
            // A record is skipped if its class was not loaded in the first pass or if the element
            // class does not inherit that class.
            if (interfaceClass != null && interfaceClass.isAssignableFrom(clazz)) {
                String methodName = elementSetter.getMethodName();
                String xmlName = elementSetter.getPropertyName();
                AnnotatedSetterMethod setter = findSetterMethodOfName(clazz, methodName, xmlName);
                if (setter == null) {
                    // An applicable setter record with no matching public method is treated as a
                    // fatal inconsistency.
                    throw new IllegalStateException("Couldn't find setter for " + xmlName + " on " + clazz.getName());
                }
                setters.put(xmlName, setter);
            }
        }

        if (ENABLE_LOGGING) {
            EventLog.addLogEntry(TAG, LogSeverity.Information, "Found " + setters.size() + " setters for " + clazz.getSimpleName());
            StringBuilder sb = new StringBuilder();
            for (String key : setters.keySet()) {
                sb.append(key);
                sb.append(", ");
            }
            EventLog.addLogEntry(TAG, LogSeverity.Information, "Setters for " + clazz.getSimpleName() + ": " + sb.toString());
        }

        return setters;
    }

    /**
     * Scans the class's public methods, inherited ones included, for the first one with the given
     * name, exactly one parameter and an ElementPropertySetter whose xmlName matches; overloads of
     * the same name are told apart by that xmlName. Returns null when no method qualifies.
     */
    private static AnnotatedSetterMethod findSetterMethodOfName(Class<?> clazz, String matchingName, String xmlName) {
        for (Method method : clazz.getMethods()) {
            if (method.getName()
                .equals(matchingName)) {
                Annotation[] annotations = method.getAnnotations();

                if (annotations == null || annotations.length == 0) {
                    // Skip non-annotated setters
                    continue;
                }

                if (method.getParameterTypes().length == 1) {
                    // Type of the setter's single parameter
                    Class<?> parameterValue = method.getParameterTypes()[0];

                    int annotationCount = annotations.length;
                    for (int i = 0; i < annotationCount; i++) {
                        Class<ElementPropertySetter> annotationElementSetter = ElementPropertySetter.class;
                        Annotation annotation = annotations[i];
                        // Annotation instances are runtime implementations of the annotation
                        // interface, so this assignability check picks out ElementPropertySetter
                        // annotations.
                        if (annotationElementSetter.isAssignableFrom(annotation.getClass())) {
                            ElementPropertySetter setterAnnotation = (ElementPropertySetter) annotation;
                            if (setterAnnotation.xmlName()
                                .equals(xmlName)) {
                                return new AnnotatedSetterMethod(method, setterAnnotation, parameterValue);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

}
