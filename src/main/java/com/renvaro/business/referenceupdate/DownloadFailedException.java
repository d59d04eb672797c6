/*
 * Checked exception for a failed download that also records, for getCanRetry to report, whether
 * the failure may be retried.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;

class DownloadFailedException extends Exception {

    private static final long serialVersionUID = 7693546829354789237L;

    public boolean getCanRetry() {
        return _canRetry;
    }

    private boolean _canRetry;

    public DownloadFailedException(String description, boolean canRetry) {
        super(description);
        _canRetry = canRetry;
    }

    /**
     * Reads the message from a string resource through the global application context while the
     * exception is being built, so that context must already be available.
     */
    public DownloadFailedException(int descriptionResourceId, boolean canRetry) {
        this(ApplicationBase.getGlobalContext().getString(descriptionResourceId), canRetry);
    }

    public DownloadFailedException(String description, Throwable innerException, boolean canRetry) {
        super(description, innerException);
        _canRetry = canRetry;
    }
}
