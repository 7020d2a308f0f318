package com.app.paythrough.bluprintlibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The Bluetooth link to a receipt printer, found by its name among the bonded devices and reached
 * over an RFCOMM serial (SPP) socket. The IOException texts of connectToPrinter are the ones
 * PrintPreview matches: "Service discovery failed" when the printer can't be reached and "Device
 * or resource busy" when it is already connected.
 */
public class AEMScrybeDevice {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final IAemScrybe callback;
    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private BluetoothDevice connectedDevice;
    private AEMPrinter printer;
    private Context receiverContext;
    private BroadcastReceiver discoveryReceiver;

    public AEMScrybeDevice(IAemScrybe callback) {
        this.callback = callback;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Makes sure the named printer is paired. If no bonded device has that name, a discovery is
     * started (when Bluetooth is on and the callback is a Context to listen from); a found device
     * with that name is asked to bond, and when the discovery ends the names of all the devices it
     * found go to IAemScrybe.onDiscoveryComplete. Returns at once; nothing is thrown.
     */
    public void pairPrinter(String printerName) {
        try {
            if (adapter == null || !adapter.isEnabled() || findBonded(printerName) != null) {
                return;
            }
            if (!(callback instanceof Context) || discoveryReceiver != null) {
                return;
            }
            final String wanted = printerName;
            final ArrayList<String> found = new ArrayList<>();
            receiverContext = (Context) callback;
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device == null || device.getName() == null) {
                            return;
                        }
                        if (!found.contains(device.getName())) {
                            found.add(device.getName());
                        }
                        if (device.getName().equals(wanted) && device.getBondState() == BluetoothDevice.BOND_NONE) {
                            adapter.cancelDiscovery();
                            device.createBond();
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                        stopListening();
                        callback.onDiscoveryComplete(found);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            receiverContext.registerReceiver(discoveryReceiver, filter);
            if (!adapter.startDiscovery()) {
                stopListening();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names of the bonded Bluetooth devices; empty when Bluetooth is missing or off.
     */
    public ArrayList<String> getPairedPrinters() {
        ArrayList<String> names = new ArrayList<>();
        if (adapter == null || !adapter.isEnabled()) {
            return names;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null) {
                names.add(device.getName());
            }
        }
        return names;
    }

    /**
     * Opens the serial socket to the bonded device with this name, closing a link to any other
     * printer first. Blocks until connected or failed.
     */
    public void connectToPrinter(String printerName) throws IOException {
        if (adapter == null || !adapter.isEnabled()) {
            throw new IOException("Bluetooth is not available or turned off");
        }
        BluetoothDevice device = findBonded(printerName);
        if (device == null) {
            throw new IOException("Service discovery failed: " + printerName + " is not paired");
        }
        if (socket != null && socket.isConnected()) {
            if (device.getAddress().equals(connectedDevice.getAddress())) {
                throw new IOException("Device or resource busy");
            }
            disConnectPrinter();
        }
        // Discovery slows a connection down, so it is stopped first.
        adapter.cancelDiscovery();
        BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            newSocket.connect();
        } catch (IOException e) {
            try {
                newSocket.close();
            } catch (IOException ignored) {
            }
            throw new IOException("Service discovery failed: " + e.getMessage(), e);
        }
        socket = newSocket;
        connectedDevice = device;
        printer = new AEMPrinter(newSocket);
    }

    /**
     * The printer of the open link; null before connectToPrinter succeeds.
     */
    public AEMPrinter getAemPrinter() {
        return printer;
    }

    /**
     * Closes the link, if any, and stops listening for a discovery. Safe to call more than once.
     */
    public void disConnectPrinter() throws IOException {
        stopListening();
        BluetoothSocket old = socket;
        socket = null;
        connectedDevice = null;
        printer = null;
        if (old != null) {
            old.close();
        }
    }

    private BluetoothDevice findBonded(String name) {
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (name != null && name.equals(device.getName())) {
                return device;
            }
        }
        return null;
    }

    private void stopListening() {
        if (discoveryReceiver != null) {
            try {
                receiverContext.unregisterReceiver(discoveryReceiver);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered.
            }
            discoveryReceiver = null;
            receiverContext = null;
        }
    }
}
