/*
 * Callback notified of downloaded data, receiving an event carrying an Integer payload.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;

public interface DataDownloadedEventListener {

    void onDataDownloaded(DataEventObject<Integer> e);
}
