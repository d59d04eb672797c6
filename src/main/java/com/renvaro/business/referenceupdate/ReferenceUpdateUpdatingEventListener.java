/*
 * The callback for progress of a running reference update, delivered as a DataEventObject that
 * carries ReferenceUpdateProgressDetails.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;

public interface ReferenceUpdateUpdatingEventListener {
	void onReferenceUpdateUpdating(DataEventObject<ReferenceUpdateProgressDetails> updateProgressDetails);
}
