/*
 * Final outcome of an update, NotSet until a terminal state records one.
 */
package com.renvaro.business.referenceupdate;

public enum ReferenceUpdateCompletionStatus {
    NotSet,
    Failed,
    Cancelled,
    RequiresRestart,
    Succeeded
}
