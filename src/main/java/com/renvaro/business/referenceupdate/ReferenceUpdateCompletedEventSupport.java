/*
 * Delivers completion details to registered listeners by adapting the generic listener-support
 * base to call onReferenceUpdateCompleted on each one.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.EventListenerSupportBase;

public class ReferenceUpdateCompletedEventSupport extends EventListenerSupportBase<ReferenceUpdateCompletedEventListener, ReferenceUpdateCompletionDetails> {
    @Override
    protected void fireEvent(ReferenceUpdateCompletedEventListener l, ReferenceUpdateCompletionDetails referenceUpdateCompletionDetails) {
        l.onReferenceUpdateCompleted(referenceUpdateCompletionDetails);
    }
}
