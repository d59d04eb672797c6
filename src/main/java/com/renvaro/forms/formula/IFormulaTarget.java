/*
 * Implemented by objects that build their formulas from a named set and can clear them.
 */
package com.renvaro.forms.formula;

import com.renvaro.forms.structure.FormDataContainer;

public interface IFormulaTarget {
    void clearFormulas();

    void createFormulas(String formulaSet, FormDataContainer container);

}
