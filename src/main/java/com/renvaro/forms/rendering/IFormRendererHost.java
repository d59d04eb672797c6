/*
 * Services the renderer needs from its host: starting activities and permission requests for a
 * given control, persisting navigation history, which can throw
 * FailedToStoreNavigationHistoryException, exposing the scroll view, and setting the next and
 * previous button labels from hints.
 */
package com.renvaro.forms.rendering;

import android.content.Intent;

import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.forms.controls.IFormControlWithActivityResult;
import com.renvaro.forms.controls.IFormControlWithPermissionRequest;
import com.renvaro.forms.controls.utils.SwitchableScrollView;

public interface IFormRendererHost {
    void startActivityForResult(IFormControlWithActivityResult control, Intent intent, int requestCode);

    void startPermissionRequest(IFormControlWithPermissionRequest control, String[] permissionsToRequest);

    void saveFormNavigationHistory() throws FailedToStoreNavigationHistoryException;

    SwitchableScrollView getScrollView();

    void setNextButtonText(NextButtonTextHint hint);

    void setPreviousButtonText(PreviousButtonTextHint hint);
}
