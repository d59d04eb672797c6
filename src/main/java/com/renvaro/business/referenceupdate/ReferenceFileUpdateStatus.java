/*
 * Lists status values for a reference file, from up to date through missing.
 */
package com.renvaro.business.referenceupdate;

public enum ReferenceFileUpdateStatus {
    Unknown,
    UpToDate,
    AwaitingUpdate,
    Downloading,
    Downloaded,
    UpdateFailed,
    NotRequired,
    NotRequiredInUse,
    Missing
}
