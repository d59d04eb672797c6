/*
 * Hint telling the host which label the next button should show at the current position.
 */
package com.renvaro.forms.rendering;

public enum NextButtonTextHint {
    Navigate, EndOfBranch, EndOfForm, EndOfGroup, EndOfReadOnlyForm, EndOfSubForm
}
