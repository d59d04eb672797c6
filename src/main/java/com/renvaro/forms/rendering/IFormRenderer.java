/*
 * Operations a renderer offers to controls: entering a named child branch or item group, and
 * registering listeners told when an item group completes or is cancelled.
 */
package com.renvaro.forms.rendering;

import com.renvaro.forms.structure.FormItemGroup;

public interface IFormRenderer {
    void gotoChildBranch(String name);

    void gotoGroup(String name, FormItemGroup group);

    void addItemGroupCompleteListener(ItemGroupCompleteListener newValue);

    void removeItemGroupCompleteListener(ItemGroupCompleteListener oldValue);

    void addItemGroupCancelledListener(ItemGroupCancelledListener newValue);

    void removeItemGroupCancelledListener(ItemGroupCancelledListener oldValue);
}
