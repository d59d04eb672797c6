package com.renvaro.forms.formelements.utils;

public class Translator {
    /**
     * Every argument except defaultTranslation is ignored, and the key is never looked up.
     */
    public static String translate(Object context, Object locale, String key, String defaultTranslation) {
        // Default behaviour is not to perform any translation transform at all
        return defaultTranslation;
    }
}
