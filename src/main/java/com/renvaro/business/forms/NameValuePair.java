/*
 * Names the two slots of a string Pair: first is the name and second is the value. toString gives,
 * for example, "Colour (Red)".
 */
package com.renvaro.business.forms;

import com.renvaro.common.Pair;

public class NameValuePair extends Pair<String, String> {

    public NameValuePair(String name, String value) {
        super(name, value);
    }

    public String getName() {
        return getFirst();
    }

    public void setName(String name) {
        setFirst(name);
    }

    public String getValue() {
        return getSecond();
    }

    public void setValue(String value) {
        setSecond(value);
    }

    @Override
    public String toString() {
        return String.format("%1$s (%2$s)", getName(), getValue());
    }
}
