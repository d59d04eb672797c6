/*
 * Checked, package-private exception signalling a cancelled download; each constructor only
 * forwards to the matching Exception constructor.
 */
package com.renvaro.business.referenceupdate;

class DownloadCancelledException extends Exception {

    private static final long serialVersionUID = 4234143635331481937L;

    public DownloadCancelledException() {
    }

    public DownloadCancelledException(String description) {
        super(description);
    }

    public DownloadCancelledException(String description, Exception innerException) {
        super(description, innerException);
    }

}
