/*
 * A Binder handed out by ReferenceUpdateService.onBind, which lets an in-process client get the
 * service instance and call its methods directly.
 */
package com.renvaro.business.referenceupdate;

import android.os.Binder;

public class ReferenceUpdateServiceBinding extends Binder {
    private final ReferenceUpdateService _service;

    ReferenceUpdateServiceBinding(ReferenceUpdateService service)
    {
        _service = service;
    }

    public ReferenceUpdateService getService()
    {
        return _service;
    }

}
