/*
 * Reserves a blank vertical strip on the form, one pixel wide, whose height grows with
 * numberOfRows. updateLayout recomputes the height from scaled units each time the row count
 * changes.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

/**
 * This control creates a fixed size rectangular space on the form.
 */
public class SpacerControl extends FormControl {
    private static final int SpacerHeight = 10;
    private static final int BottomMargin = 3;
    private static final int SpacerMargin = 2;
    private static final int TopMargin = 1;
    private Double numberOfRows;

    public Double getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(Double newValue) {
        this.numberOfRows = newValue;
        this.updateLayout();
    }

    public SpacerControl(Fragment fragment) {
        super(fragment);
    }

    @SuppressWarnings("WeakerAccess")
    public void updateLayout() {
        View rootView = getRootView();
        // Before a root view exists nothing is done. setNumberOfRows then only stores the value.
        if (rootView == null) {
            return;
        }

        int pt = (int) this.getScaledY(5);
        // With pt = 5 and 2 rows: 2×(5×10) = 100, plus the margins 5 + 15 + 10 = 30, gives a
        // height of 130.
        int height = (int) (numberOfRows * (pt * SpacerHeight)) + (TopMargin * pt) + (BottomMargin * pt) + (SpacerMargin * pt);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(1, height));

    }

    @Override
    protected View inflateView(Activity activity) {
        View view = new View(activity);
        updateLayout();
        return view;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected View getSignificantView() {
        return getRootView();
    }
}
