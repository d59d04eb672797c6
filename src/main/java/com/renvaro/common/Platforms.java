/*
 * Holds seven platform names as string constants, for code to compare against or pass on.
 */
package com.renvaro.common;

/**
 * Enumerates a list of platform identifiers.
 */
public final class Platforms 
{
    public static final String Blackberry = "Blackberry"; 
    public static final String Android = "Android";
    public static final String Apple = "Apple";
    /**
     * Unlike the field name, this value contains a space.
     */
    public static final String SilverLightFormsDesigner = "Silverlight FormsDesigner";
    public static final String PocketPC2003 = "PocketPC2003";
    public static final String WindowsDesktop = "WindowsDesktop";
    public static final String WindowsPhone = "WindowsPhone";
}
