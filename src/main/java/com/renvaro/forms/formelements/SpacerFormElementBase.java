/*
 * Holds the spacer's row count as a Double, defaulting to 1, and raises a NumberOfRows property
 * change when a different value is set.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class SpacerFormElementBase
    extends BaseFormElement
{
    public SpacerFormElementBase(final IFormItemContainer container) {
        super(container);
    }

    private Double numberOfRows = 1d;

    public static final String PROP_NAME_NUMBER_OF_ROWS = "NumberOfRows";

    public Double getNumberOfRows () {
        return numberOfRows;
    }

    @ElementPropertySetter(xmlName = "numberOfRows")
    public void setNumberOfRows (Double numberOfRows) {
        // A null argument is stored as 0, not as the default 1. For example, setNumberOfRows(null)
        // on a fresh element changes 1.0 to 0.0 and notifies.
        if (numberOfRows == null){
            numberOfRows = 0d;
        }
        // Double.equals compares values, so setting 2.0 twice notifies only once.
        if (!numberOfRows.equals(this.numberOfRows)) {
            this.numberOfRows = numberOfRows;
            onElementPropertyChanged(PROP_NAME_NUMBER_OF_ROWS);
        }
    }
}
