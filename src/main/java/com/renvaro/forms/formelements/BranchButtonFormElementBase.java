/*
 * Adds a target branch name to button elements, set from the "targetBranchName" XML attribute and
 * reported through onElementPropertyChanged under "TargetBranchName".
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

/**
 * Base class for all the form elements which have the capability to take branch targets
 */
public abstract class BranchButtonFormElementBase extends ButtonFormElementBase {
    public static final String PROP_NAME_TARGET_BRANCH = "TargetBranchName";
    private String targetBranchName;

    public String getTargetBranchName() {
        return targetBranchName;
    }

    @ElementPropertySetter(xmlName = "targetBranchName")
    public void setTargetBranchName(String value) {
        // A null-safe comparison means setting the same name again, including null over null,
        // raises no notification.
        if (!NullSafeComparison.isEqual(value, targetBranchName)) {
            targetBranchName = value;
            onElementPropertyChanged(PROP_NAME_TARGET_BRANCH);
        }
    }

    public BranchButtonFormElementBase(IFormItemContainer container) {
        super(container);
    }
}
