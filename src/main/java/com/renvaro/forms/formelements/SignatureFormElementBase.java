/*
 * Stores the signature element's settings: row count, large-display row count, background text,
 * visibility and read-only state. Every setter compares the new value with the current one. Only
 * on a real change does it store the value and call onElementPropertyChanged with the property's
 * name; SignatureFormElement overrides that hook to update its control. Both row counts start at
 * 1, visibility starts true and read-only starts false.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class SignatureFormElementBase
    extends BaseFormElement
    implements IElementWithVisibility, IInteractiveElement
{

    public SignatureFormElementBase(final IFormItemContainer container){
        super(container);
    }

    public static final String NumberOfRowsPropertyName = "NumberOfRows";

    /**
     * The default of 1 holds until a setter supplies another value. No range check is made, so
     * zero or negative values are stored as given.
     */
    private int _numberOfRows = 1;

    public int getNumberOfRows() {
        return this._numberOfRows;
    }

    @ElementPropertySetter(xmlName = "numberOfRows")
    public void setNumberOfRows(final int numberOfRows) {
        if(numberOfRows != this._numberOfRows){
            this._numberOfRows = numberOfRows;
            onElementPropertyChanged(NumberOfRowsPropertyName);
        }
    }

    public static final String LargeDisplayRowCountPropertyName = "LargeDisplayRowCount";

    private int _largeDisplayRowCount = 1;

    public int getLargeDisplayRowCount() {
        return this._largeDisplayRowCount;
    }

    @ElementPropertySetter(xmlName = "largeDisplayRowCount")
    public void setLargeDisplayRowCount(final int largeDisplayRowCount) {
        if(largeDisplayRowCount != this._largeDisplayRowCount){
            this._largeDisplayRowCount = largeDisplayRowCount;
            onElementPropertyChanged(LargeDisplayRowCountPropertyName);
        }
    }

    public static final String BackgroundTextPropertyName = "BackgroundText";

    private String _backgroundText;

    public String getBackgroundText() {
        return this._backgroundText;
    }

    @ElementPropertySetter(xmlName = "backgroundText")
    public void setBackgroundText(final String backgroundText) {
        // NullSafeComparison lets null be stored, and a switch between null and text raises a
        // notification.
        if(!NullSafeComparison.isEqual(backgroundText, this._backgroundText)){
            this._backgroundText = backgroundText;
            onElementPropertyChanged(BackgroundTextPropertyName);
        }
    }

    private boolean _visible = true;

    @Override
    public boolean isVisible() {
        return _visible;
    }

    @Override
    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(final boolean visible) {
        if (visible != _visible) {
            _visible = visible;
            // The literal "Visible" is used, since no constant exists for this name.
            onElementPropertyChanged("Visible");
        }
    }

    /**
     * SignatureFormElement matches the literal "ReadOnly", which equals this constant, to refresh
     * its control.
     */
    public static final String ReadOnlyPropertyName = "ReadOnly";

    private boolean _readOnly;

    @Override
    public boolean isReadOnly() {
        return _readOnly;
    }

    @Override
    @ElementPropertySetter(xmlName = "readOnly")
    public void setReadOnly(final boolean readOnly) {
        if (readOnly != _readOnly) {
            _readOnly = readOnly;
            // The literal used here spells the same name as ReadOnlyPropertyName. The two must
            // stay equal for the subclass check to match.
            onElementPropertyChanged("ReadOnly");
        }
    }
}
