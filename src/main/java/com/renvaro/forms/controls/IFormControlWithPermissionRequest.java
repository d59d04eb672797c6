/*
 * Interface for form controls that react to the outcome of a runtime permission request.
 */
package com.renvaro.forms.controls;

public interface IFormControlWithPermissionRequest {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
