// Stand-in for the PHI print library's (com.phi.phiprintlib) print service: while the service runs, `printer`
// links to a bonded Bluetooth printer over RFCOMM (SPP) and writes to it; connection events go to every Handler
// given to addHandler: 100005 (arg1 1 connected, 0 failed), 100300 arg1 0 (address not a bonded device),
// 100200 arg1 0 (link lost while writing).
package com.phi.phiprintlib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintService extends Service {

    public static Printer printer;

    private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    private static void report(int what, int arg1) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        printer = new Printer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (printer != null) {
            printer.disconnect();
            printer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The Bluetooth printer link. Writes go straight to the connected device's RFCOMM socket. */
    public static class Printer {

        private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        private BluetoothSocket socket;
        private OutputStream out;

        /** Connects to the bonded device with this address; the outcome is reported to the handlers. */
        public synchronized void connectBt(String mac) {
            disconnect();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = null;
            if (mac != null && adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice bonded : adapter.getBondedDevices()) {
                    if (mac.equalsIgnoreCase(bonded.getAddress())) {
                        device = bonded;
                    }
                }
            }
            if (device == null) {
                report(100300, 0);
                return;
            }
            try {
                adapter.cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                out = socket.getOutputStream();
                report(100005, 1);
            } catch (IOException e) {
                disconnect();
                report(100005, 0);
            }
        }

        public synchronized boolean isConnected() {
            return out != null;
        }

        /** Writes raw bytes (text or ESC/POS commands); false when not connected or the link breaks. */
        public synchronized boolean write(byte[] data) {
            if (out == null) {
                return false;
            }
            try {
                out.write(data);
                out.flush();
                return true;
            } catch (IOException e) {
                disconnect();
                report(100200, 0);
                return false;
            }
        }

        /** Writes the text as UTF-8 bytes. */
        public boolean printText(String text) {
            return write(text.getBytes(Charset.forName("UTF-8")));
        }

        /**
         * Prints the bitmap as an ESC/POS raster image (GS v 0): one bit per pixel, set for dark,
         * opaque pixels, rows padded to whole bytes.
         */
        public boolean printImage(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int bytesPerRow = (width + 7) / 8;
            byte[] data = new byte[8 + bytesPerRow * height];
            data[0] = 0x1D;
            data[1] = 0x76;
            data[2] = 0x30;
            data[3] = 0x00;
            data[4] = (byte) (bytesPerRow & 0xFF);
            data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
            data[6] = (byte) (height & 0xFF);
            data[7] = (byte) ((height >> 8) & 0xFF);
            int[] row = new int[width];
            for (int y = 0; y < height; y++) {
                bitmap.getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    int pixel = row[x];
                    int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    if (Color.alpha(pixel) > 127 && luminance < 128) {
                        data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            return write(data);
        }

        synchronized void disconnect() {
            out = null;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
        }
    }
}
