// Stand-in for BluetoothSPP, the class of an outside Bluetooth serial-port (SPP) library that no
// registry serves. It has the members Kane456Device calls. There is no Bluetooth link behind it:
// the analyser at the other end is played here. It holds the logged records staged with
// stageRecords and answers the analyser's read commands from them, each reply handed to the
// listener on the main looper, as the library hands on what it receives.
package com.renvaro.business.bluetooth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothSPP {

    private OnDataReceivedListener _listener;
    /**
     * The analyser's logs by number (1 aux, 2 combustion, 3 commission, 4 temperature and
     * pressure, 5 tightness, 6 room CO), each a list of records: the fields after the record
     * index, as the analyser sends them.
     */
    private final Map<Integer, List<String>> _logs = new HashMap<>();

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        _listener = listener;
    }

    /**
     * Puts records in one of the analyser's logs, oldest first.
     */
    public void stageRecords(int log, String... records) {
        List<String> stored = new ArrayList<>();
        for (String record : records) {
            stored.add(record);
        }
        _logs.put(log, stored);
    }

    /**
     * Sends a command to the analyser. "RDn" with odd n asks how many records log (n+1)/2 holds
     * and is answered "RDn=count"; "RDn=i" with even n asks for record i of log n/2 and is
     * answered "RDn=i,fields". Anything else, a log beyond the sixth among it, gets no answer.
     */
    public void send(String data, boolean CRLF) {
        String reply = null;
        if (data.matches("RD[0-9]+")) {
            int command = Integer.parseInt(data.substring(2));
            if (command % 2 == 1 && command < 12) {
                reply = data + "=" + records((command + 1) / 2).size();
            }
        } else if (data.matches("RD[0-9]+=[0-9]+")) {
            int command = Integer.parseInt(data.substring(2, data.indexOf('=')));
            int index = Integer.parseInt(data.substring(data.indexOf('=') + 1));
            List<String> records = records(command / 2);
            if (command % 2 == 0 && command <= 12 && index < records.size()) {
                reply = data + "," + records.get(index);
            }
        }
        if (reply != null && _listener != null) {
            final String message = reply;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    _listener.onDataReceived(message.getBytes(), message);
                }
            });
        }
    }

    private List<String> records(int log) {
        List<String> records = _logs.get(log);
        return records == null ? new ArrayList<String>() : records;
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }
}
