/*
 * Stores formulas keyed by property name in a hash map, one formula per name, so a later
 * setFormula replaces the earlier one. Writes, getFormula lookups and single removals reject a
 * null or empty name with IllegalArgumentException, while containsFormula and exists accept any
 * key. Asking getFormula for an unknown name returns null.
 */
package com.renvaro.forms.formula;

import com.renvaro.common.StringUtility;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class FormulaDictionary {
    private HashMap<String, Formula> internalDictionary;

    public FormulaDictionary() {
        internalDictionary = new HashMap<String, Formula>();
    }

    public Collection<Formula> getFormulae() {
        // The returned view is read-only but backed by the map, so later set and clear calls show
        // through it.
        return Collections.unmodifiableCollection(internalDictionary.values());
    }

    public boolean containsFormula(String key) {
        return internalDictionary.containsKey(key);
    }

    public int getCount() {
        return internalDictionary.size();
    }

    public Formula getFormula(String propertyName) {
        if (StringUtility.isNullOrEmpty(propertyName)) {
            throw new IllegalArgumentException("propertyName");
        }
        return internalDictionary.containsKey(propertyName) ? internalDictionary.get(propertyName) : null;
    }

    public void setFormula(String propertyName, Formula formula) {
        if (formula == null) {
            throw new IllegalArgumentException("formula");
        }
        if (StringUtility.isNullOrEmpty(propertyName)) {
            throw new IllegalArgumentException("propertyName");
        }
        internalDictionary.put(propertyName, formula);
    }

    public boolean exists(String propertyName) {
        return internalDictionary.containsKey(propertyName);
    }

    public void clear() {
        internalDictionary.clear();
    }

    public void clearFormula(String propertyName) {
        if (StringUtility.isNullOrEmpty(propertyName)) {
            throw new IllegalArgumentException("propertyName");
        }
        internalDictionary.remove(propertyName);
    }
}
