/*
 * Reads the latest stored records from a Kane 456 over a BluetoothSPP link by a fixed
 * question-and-answer exchange and gathers them into one JSONObject. getReadings resets the state
 * and sends "RD1". Each reply arrives in onDataReceived, which checks that it echoes the current
 * stage. It then either reads a record count (odd stages) and asks for that record, or parses the
 * record (even stages, through processResponse) and asks for the next count. _stage and _results
 * are shared by these calls, and the listener is told of success after stage 11 or 12, or of
 * failure on a mismatched reply or any exception.
 */
package com.renvaro.business.bluetooth;

import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers this object as the link's data listener, so replies from the device
 * are delivered to onDataReceived.
 */
public class Kane456Device implements BluetoothSPP.OnDataReceivedListener  {
    private BluetoothSPP _bluetoothSPP;
    private Kane456Listener _listener;
    /**
     * Current step of the exchange, from 1 to 12 (0 before the first getReadings); it is both the
     * number sent after "RD" and the prefix each reply must carry.
     */
    private int _stage = 0;
    /**
     * Fields collected across stages; getReadings replaces it with a new object rather than
     * clearing it, so an object already handed to the listener is left alone.
     */
    private JSONObject _results = new JSONObject();

    public Kane456Device(BluetoothSPP bluetoothSPP, Kane456Listener listener) {
        _bluetoothSPP = bluetoothSPP;
        _listener = listener;
        bluetoothSPP.setOnDataReceivedListener(this);
    }

    /**
     * Starts the exchange at stage 1 by sending "RD1"; the rest of the sequence is driven by the
     * replies, and a failure while sending is logged and reported to the listener straight away.
     */
    public void getReadings() {
        try {
            _stage = 1;
            _results = new JSONObject();
            _bluetoothSPP.send("RD" + _stage, true);
        } catch (Exception ex) {
            EventLog.logException(LogSeverity.Error, ex, "Error retrieving data from Kane 456");
            _listener.kane456CallFailed();
        }
    }

    @Override
    public void onDataReceived(byte[] received, String message) {
        try {
            // Every raw reply is logged with its stage number, which is the main trace when a
            // sequence stops partway.
            EventLog.addLogEntry(LogSeverity.Information, _stage + ": " + message);
            // A reply counts only if it starts with "RD" and the current stage, e.g. "RD3=5" at
            // stage 3; anything else reports failure and leaves _stage and _results as they are.
            if (message.startsWith("RD" + _stage)) {
                // Odd stages return a record count, even stages return the requested record
                if (_stage % 2 == 1) {
                    // The count is the trimmed text after the first '=', e.g. "RD3=5" gives 5; a
                    // non-numeric value throws NumberFormatException, which the catch below turns
                    // into a failure.
                    int records = Integer.parseInt(StringUtility.substringAfter(message, '=').trim());

                    if (records > 0) {
                        _stage++;
                        // Asks for the record at index records - 1, e.g. a count of 5 at stage 3
                        // moves to stage 4 and sends "RD4=4".
                        _bluetoothSPP.send("RD" + _stage + "=" + (records - 1), true);
                    } else {
                        if (_stage < 11) {
                            // With no records there is nothing to fetch, so the even stage is
                            // skipped and the next count is requested. Stage 11 is the last count.
                            _stage = _stage+2;
                            _bluetoothSPP.send("RD" + _stage, true);
                        } else {
                            // A zero count at stage 11 ends the exchange without requesting stage
                            // 12.
                            _listener.kane456CallSucceeded(_results);
                        }
                    }
                } else {
                    // Adds the fields of this even stage's record to _results before moving on.
                    processResponse(message);

                    // Stages 2 to 10 go on to the next count, e.g. stage 4 sends "RD5"; stage 12
                    // is the last record, so the collected results are delivered.
                    if (_stage < 12) {
                        _stage++;
                        _bluetoothSPP.send("RD" + _stage, true);
                    } else {
                        _listener.kane456CallSucceeded(_results);
                    }
                }
            } else {
                // A reply with the wrong prefix does not reset anything; calling getReadings again
                // starts over from stage 1.
                _listener.kane456CallFailed();
            }
        } catch (Exception ex) {
            // Parse errors and records with too few fields (ArrayIndexOutOfBoundsException from
            // processResponse) also end up here and are reported as a failure.
            EventLog.logException(LogSeverity.Error, ex, "Error retrieving data from Kane 456");
            _listener.kane456CallFailed();
        }
    }

    /**
     * Splits the text after the first "=" on commas. Fields 0 to 6 have the same layout for every
     * record type: an index, stored plus one as the LogId, then the time and date. With fields 1
     * to 6 = "14","05","09","03","07","24", the format string gives "2024/07/03 14:05:09". A stage
     * not listed in the switch adds nothing.
     */
    private void processResponse(String response) throws JSONException {
        String[] parts = StringUtility.substringAfter(response, "=").split(",");

        // Each even stage is a different record type; a stage's numeric fields are parsed as int
        // or double to match their key, and any value that does not parse throws to
        // onDataReceived.
        switch (_stage) {
            case 12:
                _results.put("roomCOTestLogId", Integer.parseInt(parts[0].trim())+1);
                _results.put("roomCOTestDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim(), parts[5].trim(), parts[6].trim()));
                // The gas values are stored as the raw text after the first seven fields; the
                // prefix is rebuilt from the untrimmed parts joined by commas, so it matches the
                // reply exactly as sent.
                _results.put("roomCOTestCOGasValues", StringUtility.substringAfter(response, parts[0] + "," + parts[1] + "," + parts[2] + "," + parts[3] + "," + parts[4] + "," + parts[5] + "," + parts[6] + ","));
                break;
            case 10:
                _results.put("tightnessLogId", Integer.parseInt(parts[0].trim())+1);
                _results.put("tightnessDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim(), parts[5].trim(), parts[6].trim()));
                _results.put("tightnessLetbyPressure1", Double.parseDouble(parts[7].trim()));
                _results.put("tightnessLetbyPressure2", Double.parseDouble(parts[8].trim()));
                _results.put("tightnessLetbyTime", Integer.parseInt(parts[9].trim()));
                _results.put("tightnessTightnessPress1", Double.parseDouble(parts[10].trim()));
                _results.put("tightnessTightnessPress2", Double.parseDouble(parts[11].trim()));
                _results.put("tightnessStabilisationTime", Integer.parseInt(parts[12].trim()));
                _results.put("tightnessTightnessTime", Integer.parseInt(parts[13].trim()));
                break;
            case 8:
                _results.put("temperatureAndPressureLogId", Integer.parseInt(parts[0].trim())+1);
                _results.put("temperatureAndPressureDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim(), parts[5].trim(), parts[6].trim()));
                _results.put("temperatureAndPressurePressureValue", Double.parseDouble(parts[7].trim()));
                _results.put("temperatureAndPressureT1Temperature", Double.parseDouble(parts[8].trim()));
                _results.put("temperatureAndPressureT2Temperature", Double.parseDouble(parts[9].trim()));
                break;
            case 6:
                _results.put("commissionLogId", Integer.parseInt(parts[0].trim())+1);
                _results.put("commissionDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim(), parts[5].trim(), parts[6].trim()));
                _results.put("commissionCO2Zero", Double.parseDouble(parts[7].trim()));
                _results.put("commissionCOZero", Integer.parseInt(parts[8].trim()));
                _results.put("commissionCO2FlueIntegrity", Double.parseDouble(parts[9].trim()));
                _results.put("commissionCO2MaxGasFlow", Double.parseDouble(parts[10].trim()));
                _results.put("commissionCOMaxGasFlow", Integer.parseInt(parts[11].trim()));
                _results.put("commissionCOCO2MaxRatio", Double.parseDouble(parts[12].trim()));
                _results.put("commissionT1Temperature", Double.parseDouble(parts[13].trim()));
                _results.put("commissionT2Temperature", Double.parseDouble(parts[14].trim()));
                _results.put("commissionCO2MinGasFlow", Double.parseDouble(parts[15].trim()));
                _results.put("commissionCOMinGasFlow", Integer.parseInt(parts[16].trim()));
                _results.put("commissionCOCO2MinRatio", Double.parseDouble(parts[17].trim()));
                break;
            case 4:
                _results.put("combustionLogId", Integer.parseInt(parts[0].trim())+1);
                _results.put("combustionDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim(), parts[5].trim(), parts[6].trim()));
                _results.put("combustionAmbientTemperature", Double.parseDouble(parts[7].trim()));
                _results.put("combustionFlueTemperature", Double.parseDouble(parts[8].trim()));
                _results.put("combustionInletTemperature", Double.parseDouble(parts[9].trim()));
                _results.put("combustionCO2Value", Double.parseDouble(parts[10].trim()));
                _results.put("combustionO2Value", Double.parseDouble(parts[11].trim()));
                _results.put("combustionCOValue", Integer.parseInt(parts[12].trim()));
                _results.put("combustionNOGasValue", Integer.parseInt(parts[13].trim()));
                _results.put("combustionPressureValue", Double.parseDouble(parts[14].trim()));
                // Boiler and fuel codes are turned into labels; an unknown code is stored as an
                // empty string.
                _results.put("combustionBoilerTypes", getBoilerType(parts[15].trim()));
                _results.put("combustionFuelType", getFuelType(parts[16].trim()));
                _results.put("combustionEfficiency", Double.parseDouble(parts[17].trim()));
                _results.put("combustionExcessAir", Double.parseDouble(parts[18].trim()));
                _results.put("combustionLosses", Double.parseDouble(parts[19].trim()));
                _results.put("combustionCOCO2Ratio", Double.parseDouble(parts[20].trim()));
                break;
            case 2:
                _results.put("auxLogId", Integer.parseInt(parts[0].trim())+1);
                _results.put("auxDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", parts[1].trim(), parts[2].trim(), parts[3].trim(), parts[4].trim(), parts[5].trim(), parts[6].trim()));
                // Six type and value pairs occupy fields 7 to 18; each type code is turned into a
                // label, and each value is kept as trimmed text without being parsed.
                _results.put("auxReadingType1", getReadingType(parts[7].trim()));
                _results.put("auxReadingValue1", parts[8].trim());
                _results.put("auxReadingType2", getReadingType(parts[9].trim()));
                _results.put("auxReadingValue2", parts[10].trim());
                _results.put("auxReadingType3", getReadingType(parts[11].trim()));
                _results.put("auxReadingValue3", parts[12].trim());
                _results.put("auxReadingType4", getReadingType(parts[13].trim()));
                _results.put("auxReadingValue4", parts[14].trim());
                _results.put("auxReadingType5", getReadingType(parts[15].trim()));
                _results.put("auxReadingValue5", parts[16].trim());
                _results.put("auxReadingType6", getReadingType(parts[17].trim()));
                _results.put("auxReadingValue6", parts[18].trim());
                break;
        }
    }

    /**
     * Expects two-digit codes "00" to "15"; any other text, including a single digit such as "0",
     * returns an empty string.
     */
    private String getReadingType(String code) {
        switch(code)
        {
            case "00":
                return "CO2 Reading";
            case "01":
                return "CO Reading";
            case "02":
                return "NO Reading";
            case "03":
                return "NOx Reading";
            case "04":
                return "O2 Reading";
            case "05":
                return "Flue Reading";
            case "06":
                return "Inlet Reading";
            case "07":
                return "Ambient Reading";
            case "08":
                return "Temp Net Reading";
            case "09":
                return "Loss Reading";
            case "10":
                return "Efficiency Reading";
            case "11":
                return "Excessive Air Reading";
            case "12":
                return "CO/CO2 Ratio";
            case "13":
                return "Fuel Type";
            case "14":
                return "Pressure Reading";
            case "15":
                return "Blank";
        }
        return "";
    }

    private String getFuelType(String code) {
        switch (code) {
            case "0":
                return "NATURAL GAS";
            case "1":
                return "PROPANE";
            case "2":
                return "BUTANE";
            case "3":
                return "LPG";
            case "4":
                return "LIGHT OIL";
            case "5":
                return "WOOD PELLETS";
        }
        return "";
    }

    private String getBoilerType(String code) {
        switch (code) {
            case "0":
                return "GROSS";
            case "1":
                return "NET";
            case "2":
                return "CONDENSING GROSS";
            case "3":
                return "CONDENSING NET";
        }
        return "";
    }

    /**
     * Callbacks for the outcome of one exchange; on success it receives the _results object filled
     * during the run.
     */
    public interface Kane456Listener {
        void kane456CallSucceeded(JSONObject data);

        void kane456CallFailed();
    }
}
