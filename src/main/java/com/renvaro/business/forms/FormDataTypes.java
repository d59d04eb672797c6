/*
 * String codes naming the data type of a form item: text, whole and decimal numbers, dates and
 * times, binary data, images, signatures, requests, tasks, groups and events.
 */
package com.renvaro.business.forms;

public class FormDataTypes {
    public static final String String = "string";
    public static final String Integer = "int";
    public static final String DateTime = "dateTime";
    public static final String Time = "time";
    public static final String Binary = "binary";
    public static final String Image = "image";
    public static final String Signature = "signature";
    public static final String Request = "request";
    public static final String Task = "task";
    public static final String Decimal = "decimal";
    public static final String Group = "group";
    public static final String Event = "event";
}
