/*
 * Hint telling the host which label the previous button should show at the current position.
 */
package com.renvaro.forms.rendering;

public enum PreviousButtonTextHint {
    StartOfForm, StartOfGroup, StartAndEndOfReadOnlyGroup, Navigate
}
