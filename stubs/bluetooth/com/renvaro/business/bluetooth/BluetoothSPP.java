// Stand-in for BluetoothSPP, the class of an outside Bluetooth serial-port (SPP) library that no
// registry serves. It has only the members Kane456Device calls. There is no Bluetooth link behind
// it: send fails, so Kane456Device reports the reading as failed, and no data is ever received.
package com.renvaro.business.bluetooth;

public class BluetoothSPP {

    private OnDataReceivedListener _listener;

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        _listener = listener;
    }

    /**
     * Would send the text, followed by CR LF when CRLF is true, over the serial link.
     */
    public void send(String data, boolean CRLF) {
        throw new IllegalStateException("No Bluetooth serial link is available");
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }
}
