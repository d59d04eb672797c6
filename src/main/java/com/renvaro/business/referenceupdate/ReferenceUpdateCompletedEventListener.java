/*
 * Callback receiving the completion details when a reference update finishes.
 */
package com.renvaro.business.referenceupdate;

public interface ReferenceUpdateCompletedEventListener {
    void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails completionDetails);
}
