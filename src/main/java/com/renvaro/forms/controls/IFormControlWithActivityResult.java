/*
 * Interface for form controls that take back a result from an activity they started.
 */
package com.renvaro.forms.controls;

import android.content.Intent;

public interface IFormControlWithActivityResult {
    String getElementId();

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
