/*
 * Contract for a form item whose value can be cycled on demand.
 */
package com.renvaro.business.forms;

public interface ICycleValueFormItem {
    void cycleValue();
}
