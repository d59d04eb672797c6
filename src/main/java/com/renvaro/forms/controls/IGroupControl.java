package com.renvaro.forms.controls;

import com.renvaro.forms.structure.FormItemGroup;

/**
 * Control that contains a {@link com.renvaro.forms.structure.FormItemGroup}
 */
public interface IGroupControl {

    /**
     * Loads child views for the provided group, recreating any retained controls.
     *
     * @param group
     *          Group containing child controls to retain
     */
    void loadRetainedGroup(FormItemGroup group);
}
