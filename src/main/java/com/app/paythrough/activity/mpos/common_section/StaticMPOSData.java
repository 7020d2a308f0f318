/*
 * Shared values for the mPOS screens: key names for the paired device's details, a USB permission
 * action, a default cashback amount, request codes and an address with port.
 */
package com.app.paythrough.activity.mpos.common_section;

public class StaticMPOSData {
    /**
     * These are public static and not final, so any code can reassign them and every reader in the
     * process sees the change.
     */
    public static String MAC_ADDRESS = "macAddress";
    public static String DEVICE_TYPE = "devicetype";
    public static String DEVICE_NAME = "devicename";
    public static String DEVICE_SERIAL = "deviceSerialNumber";
    public static String DEVICE_COMMUNICATION_MODE = "transactionmode";
    public static String ACTION_USB_PERMISSION = "com.pnsol.sdkdemo.USB_PERMISSION";
    public static String cashbackAmount="0000";
    public static int REQUEST_ENABLE_BT = 1;
    public static int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 123;
    public static String ipPort = "1.1.1.1:9900";
}
