/*
 * The kind of transfer a comms request performs: a plain request, an upload or a download.
 */
package com.renvaro.business.comms;

public enum CommsDirection {
    Request,
    Upload,
    Download
}
