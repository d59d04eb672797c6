/*
 * Binds the generic listener-support base to DataDownloadedEventListener by defining how one event
 * reaches one listener.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class DataDownloadedEventListenerSupport extends
    EventListenerSupportBase<DataDownloadedEventListener, DataEventObject<Integer>> {

    @Override
    protected void fireEvent(DataDownloadedEventListener listener, DataEventObject<Integer> e) {
        // Direct, synchronous call on the listener.
        listener.onDataDownloaded(e);
    }

}
