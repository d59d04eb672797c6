package com.renvaro.business.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.renvaro.forms.PlainApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reading an analyser's logs over the serial link, with the analyser played by the BluetoothSPP
 * stand-in (stubs/bluetooth).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlainApplication.class)
public class Kane456DeviceTest {

    // The newest record of each log that has records is read; empty logs, the last one among them, are skipped.
    @Test
    public void readsTheNewestRecordOfEachLogAndReportsThem() throws Exception {
        BluetoothSPP link = new BluetoothSPP();
        link.stageRecords(1, "10,15,30,01,05,24,00,9.5,01,12,02,0,03,0,04,3.2,05,60");
        // Two records for log 2; the flue temperature of 160.4 checked below comes from the
        // second, so the newest record is the one read.
        link.stageRecords(2, "09,00,00,30,04,24,20.1,150.2,19.8,9.1,4.2,10,2,0.1,0,1,88.5,25.0,11.5,0.0011",
                "11,45,10,02,05,24,21.5,160.4,20.2,9.3,4.0,12,3,0.2,1,0,89.1,24.0,10.9,0.0013");
        // One-element arrays let the anonymous listener hand results back to the test, since
        // locals it captures must be effectively final.
        final JSONObject[] result = new JSONObject[1];
        final boolean[] failed = new boolean[1];
        Kane456Device device = new Kane456Device(link, new Kane456Device.Kane456Listener() {
            @Override
            public void kane456CallSucceeded(JSONObject data) {
                result[0] = data;
            }

            @Override
            public void kane456CallFailed() {
                failed[0] = true;
            }
        });

        device.getReadings();
        // Runs the tasks queued on the main looper, so that a callback posted there reaches the
        // listener before the asserts.
        ShadowLooper.idleMainLooper();

        assertFalse(failed[0]);
        assertNotNull(result[0]);
        assertEquals(1, result[0].getInt("auxLogId"));
        assertEquals("2024/05/01 10:15:30", result[0].getString("auxDateTime"));
        assertEquals("CO2 Reading", result[0].getString("auxReadingType1"));
        assertEquals("60", result[0].getString("auxReadingValue6"));
        assertEquals(2, result[0].getInt("combustionLogId"));
        assertEquals(160.4, result[0].getDouble("combustionFlueTemperature"), 0);
        assertEquals("NET", result[0].getString("combustionBoilerTypes"));
        assertEquals("NATURAL GAS", result[0].getString("combustionFuelType"));
        assertFalse(result[0].has("commissionLogId"));
        assertFalse(result[0].has("roomCOTestLogId"));
    }
}
