/*
 * Wraps a fixed value as a read-only valued form item, so constants and parsed script results can
 * be compared and assigned like real form items. createValueItem turns text into a typed item for
 * each data type. The reported value type is what the reflective setter lookup in the runner
 * matches on, so it has to fit the target's setter parameter. Setting the value throws, and
 * listener registration does nothing because the value never changes.
 */
package com.renvaro.forms.formula;

import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.structure.IValuedFormItem;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GenericConstantValueItem<T> implements IValuedFormItem {

    private T value;
    private Class<?> returnClass;

    /**
     * The value must be non-null, because its runtime class becomes the reported type.
     */
    public GenericConstantValueItem(T value) {
        this.value = value;
        this.returnClass = value.getClass();
    }

    public GenericConstantValueItem(T value, Class<?> returnClass) {
        this.value = value;
        this.returnClass = returnClass;
    }

    @Override
    public Class<?> getValueType() {
        return returnClass;
    }

    @Override
    public Object getValueObject() {
        return value;
    }

    @Override
    public void setValueObject(Object newValue) {
        throw new IllegalStateException("Cannot set the value on this constant");
    }

    /**
     * An empty string gives a null value carrying the type's class, except that Boolean gives
     * false and String keeps the empty text. Booleans report the primitive Boolean.TYPE, while
     * numbers report their boxed classes. Parse failures propagate, e.g. Integer with "1.5" throws
     * NumberFormatException.
     */
    protected static GenericConstantValueItem<?> createValueItem(ValueDataType valueType, String constantValue) {
        switch (valueType) {
            case Boolean:
                boolean boolObj;
                if (constantValue.equals("")) {
                    return new GenericConstantValueItem<Boolean>(false, Boolean.TYPE);
                } else {
                    // Only "true", in any letter case, gives true; any other text, such as "yes",
                    // gives false.
                    boolObj = Boolean.parseBoolean(constantValue);
                    return new GenericConstantValueItem<Boolean>(boolObj, Boolean.TYPE);
                }

            case DateTime:
                if (constantValue.equals("")) {
                    return new GenericConstantValueItem<DateTime>(null, DateTime.class);
                } else {
                    DateTime dateTime = DateTime.parse(constantValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
                    return new GenericConstantValueItem<DateTime>(dateTime);
                }

            case Time:
                if (constantValue.equals("")) {
                    return new GenericConstantValueItem<LocalTime>(null, LocalTime.class);
                } else {
                    // Accepts either a full date-and-time string, of which only the time of day is
                    // kept, or a bare time such as "14:30:00"; anything else throws.
                    if (isValidDateInThisFormat(constantValue, "yyyy/MM/dd HH:mm:ss")) {
                        LocalTime dateTime = LocalTime.parse(constantValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
                        return new GenericConstantValueItem<LocalTime>(dateTime);
                    } else if (isValidDateInThisFormat(constantValue, "HH:mm:ss")) {
                        LocalTime dateTime = LocalTime.parse(constantValue, DateTimeFormat.forPattern("HH:mm:ss"));
                        return new GenericConstantValueItem<LocalTime>(dateTime);
                    } else {
                        throw new IllegalArgumentException("Date/time " + constantValue + " is not in accepted formats");
                    }
                }

            case Decimal:
                if (constantValue.equals("")) {
                    return new GenericConstantValueItem<Double>(null, Double.class);
                } else {
                    Double decimal = Double.parseDouble(constantValue);
                    return new GenericConstantValueItem<Double>(decimal, Double.class);
                }

            case Integer:
                if (constantValue.equals("")) {
                    return new GenericConstantValueItem<Integer>(null, Integer.class);
                } else {
                    Integer intObj = Integer.parseInt(constantValue);
                    return new GenericConstantValueItem<Integer>(intObj, Integer.class);
                }

            case String:
                return new GenericConstantValueItem<String>(constantValue);

            default:
                break;
        }
        throw new IllegalArgumentException("Unknown type " + valueType);
    }

    /**
     * Tests a pattern by trying the same LocalTime parse and treating its IllegalArgumentException
     * as a mismatch.
     */
    private static boolean isValidDateInThisFormat(String dateToValidate, String pattern) {
        DateTimeFormatter sdf = DateTimeFormat.forPattern(pattern);
        try {
            LocalTime.parse(dateToValidate, sdf);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Two null values count as equal; otherwise the other item's value must be non-null and equal
     * by equals, so an Integer 5 does not match a Double 5.0.
     */
    @Override
    public boolean isValueEqualTo(IValuedFormItem otherFormItem) {
        Object formData = getValueObject();
        if (formData == null) {
            return otherFormItem.getValueObject() == null;
        } else {
            Object otherData = otherFormItem.getValueObject();
            return otherData != null && otherData.equals(formData);
        }
    }

    @Override
    public void registerFormItemValueChangedListener(FormItemValueChangedListener listener) {

    }

    @Override
    public void unregisterFormItemValueChangedListener(FormItemValueChangedListener listener) {

    }

    @Override
    public boolean formItemValueChangedListenerExists(FormItemValueChangedListener listener) {
        return false;
    }

    @Override
    public boolean isValueFormulaDefined() {
        return false;
    }
}
