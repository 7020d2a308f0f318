package com.app.paythrough.bluprintlibs;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes to a Bluetooth receipt printer over the serial socket AEMScrybeDevice opened, as ESC/POS
 * bytes. Every call throws IOException("socket closed") once the link is closed or broken, the
 * text PrintPreview matches.
 */
public class AEMPrinter {

    private static final byte LF = 0x0A;

    private final BluetoothSocket socket;
    private final OutputStream out;

    AEMPrinter(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    /**
     * Sends the text as it is, in US-ASCII (other characters print as '?'). The printer prints
     * each line when its line feed arrives.
     */
    public void print(String text) throws IOException {
        write(text.getBytes(Charset.forName("US-ASCII")));
    }

    /**
     * Ends the current line and feeds the paper one line. ESC/POS printers ignore a bare CR, so
     * this sends LF (print and line feed).
     */
    public void setCarriageReturn() throws IOException {
        write(new byte[]{LF});
    }

    /**
     * Prints the bitmap as one ESC/POS raster image (GS v 0, normal size), left-aligned, at one
     * dot per pixel; a 58 mm printer is 384 dots wide, so callers scale to that width first.
     * threshold is a percentage of white: a pixel prints black when its brightness is below it,
     * so 99 prints every pixel that is not almost white. Transparent pixels stay white. context
     * is not used.
     */
    public void printImage(Bitmap bitmap, Context context, byte threshold) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int limit = Math.max(1, Math.min(100, threshold)) * 255 / 100;

        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 'v';
        data[2] = '0';
        data[3] = 0;
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);

        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int brightness = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (brightness < limit) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        write(data);
    }

    private void write(byte[] bytes) throws IOException {
        if (!socket.isConnected()) {
            throw new IOException("socket closed");
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            throw new IOException("socket closed: " + e.getMessage(), e);
        }
    }
}
