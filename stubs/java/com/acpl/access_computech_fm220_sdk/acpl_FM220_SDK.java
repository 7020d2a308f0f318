// Stand-in for the ACPL FM220 USB fingerprint SDK (com.acpl.access_computech_fm220_sdk): InitScannerFM220 opens the
// USB device it is given through UsbManager and claims its first interface, then reports on the callback
// ScannerProgressFM220(true, null, true, "FM220 ready") or (false, null, true, "<reason>").
package com.acpl.access_computech_fm220_sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class acpl_FM220_SDK {

    private final FM220_Scanner_Interface callback;
    private UsbDeviceConnection connection;

    public acpl_FM220_SDK(Context context, FM220_Scanner_Interface callback, boolean fm220Type) {
        this.callback = callback;
    }

    public void InitScannerFM220(UsbManager manager, UsbDevice device, String deviceKey) {
        if (manager == null || device == null || !manager.hasPermission(device)) {
            callback.ScannerProgressFM220(false, null, true, "FM220 USB permission not granted");
            return;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
        UsbDeviceConnection opened = manager.openDevice(device);
        if (opened == null) {
            callback.ScannerProgressFM220(false, null, true, "FM220 could not be opened");
            return;
        }
        if (device.getInterfaceCount() == 0 || !opened.claimInterface(device.getInterface(0), true)) {
            opened.close();
            callback.ScannerProgressFM220(false, null, true, "FM220 interface not available");
            return;
        }
        connection = opened;
        callback.ScannerProgressFM220(true, null, true, "FM220 ready");
    }
}
