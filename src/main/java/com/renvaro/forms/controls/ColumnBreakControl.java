/*
 * A form control that marks a column break and has no view: both inflateView and
 * getSignificantView return null.
 */
package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

public class ColumnBreakControl extends FormControl
{

    protected ColumnBreakControl(Fragment parentFragment)
    {
	super(parentFragment);
    }

    @Override
    protected View inflateView(Activity activity)
    {
	return null;
    }

    @Override
    protected View getSignificantView()
    {
	return null;
    }
}
