package com.renvaro.forms.controls;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

/**
 * This control represents a page break in the form.
 */
public class PageBreakControl extends FormControl {
    protected PageBreakControl(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected View getSignificantView() {
        // A page break has no on-screen view, so both overrides return null.
        return null;
    }

    @Override
    protected View inflateView(Activity activity) {
        return null;
    }

}
