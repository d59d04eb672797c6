/*
 * Contract for a form item that can be started and then completed.
 */
package com.renvaro.business.forms;

public interface IBranchFormItem {
    void start();

    void complete();
}
