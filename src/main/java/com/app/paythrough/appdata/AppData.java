package com.app.paythrough.appdata;

import android.content.Context;

import java.io.File;

/**
 * App-wide values shared between screens. They are plain static fields, so they live only as long
 * as the process.
 */
public class AppData {

    /**
     * Name of the SharedPreferences file that Login writes the session keys to (JWTTOKEN, CSRID,
     * SN, SE, COMPANY, COMPANYLOGO) and every other screen reads them from.
     */
    public static String sharedPrefName = "PaythroughPref";

    /**
     * Whether the PHI print service reported a connected printer. Only PrintPreviewBKP reads and
     * writes it.
     */
    public static boolean printerConnectedStatus = false;

    /**
     * Vendor picked on the recharge grid in small letters ("bsnl", "airtel", "vodafone", "idea",
     * "jio"); "" until a tile is tapped.
     */
    public static String rechargeVendorName = "";

    /**
     * Id of the last plan picked in a plan popup; "" until one is picked.
     */
    public static String planId = "";

    /**
     * Empties the app's cache folder (the folder itself stays). Any failure is only printed, so
     * callers need no try.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                for (File child : dir.listFiles()) {
                    deleteDir(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Masks every character but the last 4 with 'X', e.g. "123456789012" gives "XXXXXXXX9012".
     * Anything but letters and digits (spaces, dashes) is dropped first, so the result is safe in
     * a file name; null gives "".
     */
    public static String maskAadhaar(String aadhaarNumber) {
        if (aadhaarNumber == null) {
            return "";
        }
        String number = aadhaarNumber.replaceAll("[^0-9A-Za-z]", "");
        int keep = Math.min(4, number.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < number.length() - keep; i++) {
            masked.append('X');
        }
        masked.append(number.substring(number.length() - keep));
        return masked.toString();
    }
}
