/*
 * Something with a string id that exposes translatable property values.
 */
package com.renvaro.forms.structure;

import java.util.List;

public interface ITranslatable {
    String getId();
    void setId(String value);

    List<TranslatablePropertyValue> getTranslatableProperties();
}
