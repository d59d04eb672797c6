package com.renvaro.forms.controls;

/**
 * Contract shared by form controls: initialisation, plus read-only and visibility state that can
 * be set and queried.
 */
public interface IFormControl {

    public void initialise();

    /**
     * Sets whether this control can only be viewed, not modified
     *
     * @param newReadOnly - whether this control should allow viewing, but not modifying.
     */
    public void setReadOnly(boolean newReadOnly);

    /**
     * Determines whether this control is in a read only mode
     */
    public boolean isReadOnly();

    /**
     * Returns true when this FormItem is visible to the user
     */
    public boolean isVisible();

    /**
     * Sets whether this item is visible to the user
     *
     * @param newVisible - whether this control should be visible to the user
     */
    public void setVisible(boolean newVisible);

    /**
     * Hides this item from the user
     */
    void hide();

    /**
     * Reveals this item to the user
     */
    void show();
}
