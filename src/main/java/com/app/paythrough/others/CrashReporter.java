/*
 * Gathers facts about the device and the running app: build properties as a map or a text block,
 * the SDK level's code name, SIM presence, the package signing hash, version name and code, and
 * MAC and IP addresses. It also offers the current time and a keyboard-hiding helper. Every public
 * method is static, and no call depends on another having run first. deviceInfo and
 * deviceInfoStringFormat read the same Build values, and both take the code name from
 * versionCodeName. Several lookups catch their exceptions and fall back to "" or null, while
 * getSignatureHash passes its checked exceptions to the caller.
 */
package com.app.paythrough.others;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.app.paythrough.location_tracker.GPSTracker;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CrashReporter {
    Context context;

    public static String getLocation(Context context) {

        GPSTracker gps = new GPSTracker(context);
        if (gps.canGetLocation()) {

            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
        }
        return null;
    }

    public static String getCurrentTimeStamp() {
        try {

            // Uses the default time zone and locale. HH gives a 24-hour clock, so the text takes
            // the shape yyyy-MM-dd HH:mm:ss with zero-padded parts.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            String strDate = dateFormat.format(now);
            return strDate;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only if formatting throws, so callers must allow for null.
        return null;
    }

    /**
     * Returns a raw HashMap of fifteen fixed keys mapped to Build values read at call time.
     * DEVICE_VERSION holds the SDK level as text (28 becomes "28"), and DEVICE_OS_NAME holds the
     * matching VERSION_CODES name.
     */
    public static HashMap deviceInfo() {
        HashMap deviceInfoMap = new HashMap();
        String model, manufacturer, board, device, bootLoader, brand, fingerPrint, radioVersion, host, id, product, type, user, sdkVersion, osName;

        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        board = Build.BOARD;
        device = Build.DEVICE;
        bootLoader = Build.BOOTLOADER;
        brand = Build.BRAND;
        fingerPrint = Build.FINGERPRINT;
        radioVersion = Build.getRadioVersion();
        host = Build.HOST;
        id = Build.ID;
        product = Build.PRODUCT;
        type = Build.TYPE;
        user = Build.USER;
        // Concatenating with "" turns the int level into a String, so every value in the map has
        // the same type.
        sdkVersion = Build.VERSION.SDK_INT + "";
        osName = versionCodeName();

        deviceInfoMap.put("DEVICE_NAME", model);
        deviceInfoMap.put("DEVICE_MANUFACTURE", manufacturer);
        deviceInfoMap.put("DEVICE_BOARD", board);
        deviceInfoMap.put("DEVICE", device);
        deviceInfoMap.put("DEVICE_BOOT_LOADER", bootLoader);
        deviceInfoMap.put("DEVICE_BRAND", brand);
        deviceInfoMap.put("DEVICE_FINGERPRINT", fingerPrint);
        deviceInfoMap.put("DEVICE_RADIO_VERSION", radioVersion);
        deviceInfoMap.put("DEVICE_HOST", host);
        deviceInfoMap.put("DEVICE_ID", id);
        deviceInfoMap.put("DEVICE_PRODUCT", product);
        deviceInfoMap.put("DEVICE_TYPE", type);
        deviceInfoMap.put("DEVICE_USER", user);
        deviceInfoMap.put("DEVICE_VERSION", sdkVersion);
        deviceInfoMap.put("DEVICE_OS_NAME", osName);

        return deviceInfoMap;
    }

    /**
     * Builds the same fifteen values as deviceInfo, one "LABEL: value" line each with a trailing
     * newline. The labels differ from the map keys, for example MODEL versus DEVICE_NAME and
     * SDK_VERSION versus DEVICE_VERSION.
     */
    public static String deviceInfoStringFormat() {
        StringBuilder retDeviceInfo = new StringBuilder();

        retDeviceInfo.append("MODEL: ").append(Build.MODEL).append("\n");
        retDeviceInfo.append("MANUFACTURE: ").append(Build.MANUFACTURER).append("\n");
        retDeviceInfo.append("BOARD: ").append(Build.BOARD).append("\n");
        retDeviceInfo.append("DEVICE: ").append(Build.DEVICE).append("\n");
        retDeviceInfo.append("BOOTLOADER: ").append(Build.BOOTLOADER).append("\n");
        retDeviceInfo.append("BRAND: ").append(Build.BRAND).append("\n");
        retDeviceInfo.append("FINGERPRINT: ").append(Build.FINGERPRINT).append("\n");
        // Build.getRadioVersion can return null, and StringBuilder then appends the text "null".
        retDeviceInfo.append("RADIO_VERSION: ").append(Build.getRadioVersion()).append("\n");
        retDeviceInfo.append("HOST: ").append(Build.HOST).append("\n");
        retDeviceInfo.append("ID: ").append(Build.ID).append("\n");
        retDeviceInfo.append("PRODUCT: ").append(Build.PRODUCT).append("\n");
        retDeviceInfo.append("TYPE: ").append(Build.TYPE).append("\n");
        retDeviceInfo.append("USER: ").append(Build.USER).append("\n");
        retDeviceInfo.append("SDK_VERSION: ").append(Build.VERSION.SDK_INT).append("\n");
        retDeviceInfo.append("VERSION_NAME: ").append(versionCodeName()).append("\n");

        return retDeviceInfo.toString();
    }

    /**
     * The Build.VERSION_CODES name whose value is the SDK level, e.g. 28 gives "P", or "" if none
     * has it. The fields are matched by value, as their reflected order is not fixed.
     */
    private static String versionCodeName() {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (Exception ignored) {
            } // fields that are not static ints are skipped
        }
        return "";
    }

    /**
     * Returns true when slot 0 or slot 1 has an active subscription. Slots past index 1 are not
     * checked.
     */
    public static boolean isSimAvailable(Context context) {
        boolean isSimAvailable = false;
        SubscriptionManager subsManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        SubscriptionInfo sim1 = null, sim2 = null;
        // The per-slot lookup needs API 22 (LOLLIPOP_MR1). Below that, both stay null and the
        // method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            sim1 = subsManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            sim2 = subsManager.getActiveSubscriptionInfoForSimSlotIndex(1);
        }

        if (sim1 != null || sim2 != null) {
            isSimAvailable = true;
        }
        return isSimAvailable;
    }

    /**
     * Hashes only the first signing certificate of the named package with SHA-1 and formats the 20
     * digest bytes as colon-separated hex, which is 59 characters long. A package that is not
     * installed raises NameNotFoundException to the caller.
     */
    public static String getSignatureHash(Context context, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo.signatures;

        MessageDigest msgDigest = MessageDigest.getInstance("SHA-1");
        byte[] hash = msgDigest.digest(signatures[0].toByteArray());

        return toHexStringWithColons(hash);
    }

    /**
     * Writes each byte as two upper-case hex digits with a colon between bytes, so n bytes need
     * 3n-1 chars. The input must be non-empty, since 3n-1 is negative for zero bytes. For {0x0A,
     * (byte)0xFF} the buffer has 5 chars and the result is "0A:FF".
     */
    public static String toHexStringWithColons(final byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        final char[] hexChars = new char[bytes.length * 3 - 1];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so the digit lookups
            // index 0 to 15. v/16 gives the high digit and v%16 the low one.
            final int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v / 16];
            hexChars[j * 3 + 1] = hexArray[v % 16];
            // No colon follows the last byte, which is why the buffer is one char short of 3n.
            if (j < bytes.length - 1) {
                hexChars[j * 3 + 2] = ':';
            }
        }
        return new String(hexChars);
    }

    /**
     * Maps SDK levels 11 to 25 to release names, so 22 gives "Lollipop". Level 20, anything below
     * 11 and anything above 25 fall to "Not Found".
     */
    public static String getOperatingSystemName() {
        String androidOS;
        switch (android.os.Build.VERSION.SDK_INT) {
            case 14:
            case 15:
                androidOS = "Ice Cream Sandwich";
                break;
            case 21:
            case 22:
                androidOS = "Lollipop";
                break;
            case 19:
                androidOS = "KitKat";
                break;
            case 18:
            case 17:
            case 16:
                androidOS = "Jelly Bean";
                break;
            case 11:
            case 12:
            case 13:
                androidOS = "Honeycomb";
                break;
            case 23:
                androidOS = "Marshmallow";
                break;
            case 24:
            case 25:
                androidOS = "Nougat";
                break;
            default:
                androidOS = "Not Found";
        }
        return androidOS;
    }

    public static void getPhoneMemoryStatus(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalMemory = memoryInfo.totalMem;
        long availableMemory = memoryInfo.availMem;
        boolean lowMemory = memoryInfo.lowMemory;
        long threshold = memoryInfo.threshold;
    }

    /**
     * Returns the hardware address of the first interface whose name matches ignoring case, or of
     * the first enumerated interface when interfaceName is null. If that interface has no hardware
     * address, "" is returned without trying the others. "" also covers no match and any
     * exception.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                // %02X pads each byte to two upper-case digits and treats a negative byte as
                // unsigned. For example, 0x02 and (byte)0xAC give "02:AC:" before the trailing
                // colon is removed.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                // Drops the colon left after the last byte; the length check only matters when the
                // address array is empty.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) { } // exceptions are ignored
        return "";
    }

    /**
     * Reads the address reported in the current Wi-Fi connection info and returns it unmodified.
     */
    public static String getMac(Context context) {
        // MAC address of the local wireless LAN card
        String mac;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        mac = wifiInfo.getMacAddress();
        return mac;
    }

    /**
     * Reads versionName of this app's own package, keeping "" if the lookup throws
     * NameNotFoundException.
     */
    public static String getApplicationVersionName(Context context) {

        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Passing 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so the hide request
        // carries no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getApplicationVersionCode(Context context) {
        String versionCode = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // versionCode is an int, so concatenation with "" turns it into text, and 12 becomes
            // "12".
            versionCode = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Scans every interface and address in enumeration order and returns the first non-loopback
     * address of the requested family. It returns "" if there is none or anything throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intrf : interfaces) {
                List<InetAddress> addrs = Collections.list(intrf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // The family is inferred from the text form: IPv6 addresses contain ':'
                        // and dotted IPv4 addresses do not.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // For example, "fe80::1%wlan0" becomes "FE80::1", while an address
                                // without '%' is only upper-cased.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // exceptions are ignored
        return "";
    }
}
