package com.app.paythrough.helper;

import android.graphics.Bitmap;

import com.phi.phiprintlib.PrintService;

/**
 * Prints through the PHI print service's printer. Each call returns false, printing nothing, when
 * the service is not running or no printer is connected, and also when the link breaks while
 * writing.
 */
public class BTPrinter {

    public static boolean printText(String text) {
        if (PrintService.printer == null || !PrintService.printer.isConnected()) {
            return false;
        }
        return PrintService.printer.printText(text);
    }

    /**
     * Prints the bitmap as a raster image at one dot per pixel, so it should already be at most
     * the printer's width.
     */
    public static boolean printImage(Bitmap bitmap) {
        if (PrintService.printer == null || !PrintService.printer.isConnected()) {
            return false;
        }
        return PrintService.printer.printImage(bitmap);
    }
}
