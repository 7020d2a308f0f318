// Stand-in for the PHI print library's (com.phi.phiprintlib) printer picker: lists the bonded Bluetooth devices in
// a dialog; a pick calls printerSelected(mac) on the Activity when it is a printerSel.
package com.phi.phiprintlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public enum SelectPrinter {
    INSTANCE;

    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    /** Reloads the bonded devices (none when Bluetooth is missing or off). */
    public void initDeviceList(Activity activity) {
        devices.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            devices.addAll(adapter.getBondedDevices());
        }
    }

    public void createDialog(final Activity activity) {
        if (devices.isEmpty()) {
            initDeviceList(activity);
        }
        final List<BluetoothDevice> shown = new ArrayList<BluetoothDevice>(devices);
        String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = shown.get(i).getName() + "\n" + shown.get(i).getAddress();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Select Printer");
        if (names.length == 0) {
            builder.setMessage("No paired Bluetooth device");
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (activity instanceof printerSel) {
                        ((printerSel) activity).printerSelected(shown.get(which).getAddress());
                    }
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null).show();
    }
}
