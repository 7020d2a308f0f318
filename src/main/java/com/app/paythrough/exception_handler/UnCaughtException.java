/*
 * Acts as a thread's uncaught-exception handler: it gathers context about the user and device
 * (stored id, GPS position, device info, IP, MAC, app version), builds a text report of the
 * throwable and its direct cause, and passes all of it as extras to the Login activity before
 * ending the process. Each gathering step sits inside a try block, so a value that cannot be read
 * is sent as an empty string and the report still goes out.
 */
package com.app.paythrough.exception_handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.paythrough.activity.general_section.Login;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.location_tracker.GPSTracker;
import com.app.paythrough.others.CrashReporter;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class UnCaughtException implements Thread.UncaughtExceptionHandler {

    /**
     * Used both to read preferences and hardware details and to start the Login activity, so it
     * must be able to launch an activity.
     */
    private Context context;

    public UnCaughtException(Context context) {
        this.context=context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Throwable is caught here so that a failure while building or sending the report is only
        // logged and does not throw again inside the handler.
        try {
            sendErrorMail(e);
        } catch (Throwable ex) {
            Log.e(UnCaughtException.class.getName(), "Error while sending error e-mail", ex);
        }
    }


    public void sendErrorMail(Throwable e) {

        // Every field starts as "", so any value that cannot be read still reaches the intent as
        // an empty string rather than null.
        String payid ="",mac="",device_info="",app_version_name="",app_version_code="",ip_address="",latitude="",longitude="";

        // The steps share one try block, so the first failure leaves every later field empty; for
        // example, if GPSTracker throws, payid is kept but latitude, longitude, device info, IP
        // and both version values stay "".
        try {
            payid= Util.getFreshValue(SharedHelper.fetchPreference(context, AppData.sharedPrefName,"CSRID"));
            GPSTracker gpsTracker=new GPSTracker(context);
            double dLatitude =gpsTracker.getLatitude();
            double dLongitude =gpsTracker.getLongitude();
            latitude=""+dLatitude;
            longitude=""+dLongitude;
            device_info=CrashReporter.deviceInfoStringFormat();
            ip_address=CrashReporter.getIPAddress(true);
            // Version name is kept only if the version code can be read as well
            String versionName=CrashReporter.getApplicationVersionName(context);
            app_version_code=CrashReporter.getApplicationVersionCode(context);
            app_version_name=versionName;

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {

            // The MAC is read in its own try block, so its result does not depend on whether the
            // steps above succeeded.
            mac=CrashReporter.getMac(context);

        } catch (Exception e2) {
            e2.printStackTrace();
        }




        StackTraceElement[] arr = e.getStackTrace();

        // The report is the throwable's toString, then one indented line per stack frame between
        // dashed separators.
        String report_string = e.toString() + "\n\n";
        report_string += "--------- Stack trace ---------\n\n";
        for (int i = 0; i < arr.length; i++) {
            report_string += "    " + arr[i].toString() + "\n";
        }
        report_string += "-------------------------------\n\n";

        // Append the cause of the exception, if there is one
        report_string += "--------- Cause ---------\n\n";
        // Only the immediate cause is added; a cause of the cause is not walked, and the Cause
        // header is written even when there is no cause.
        Throwable cause = e.getCause();
        if (cause != null) {
            report_string += cause.toString() + "\n\n";
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report_string += "    " + arr[i].toString() + "\n";
            }
        }
        report_string += "-------------------------------\n\n";

        Intent intent = new Intent(context, Login.class);

        // The "CRASH" extra set to "1" marks this launch of Login as a crash hand-off, and the
        // extras that follow carry the report and context values.
        intent.putExtra("CRASH", "1");
        intent.putExtra("CRASH_REPORT", report_string);
        intent.putExtra("CRASH_PAYID", payid);
        intent.putExtra("CRASH_LATITUDE", latitude);
        intent.putExtra("CRASH_LONGITUDE", longitude);
        intent.putExtra("CRASH_APPTYPE", "PaythroughBiometric");
        intent.putExtra("ACTIVITY_NAME", context.toString());
        intent.putExtra("CRASH_DEVICEINFO", device_info);
        intent.putExtra("CRASH_DEVICE_MAC", mac);
        intent.putExtra("CRASH_DEVICE_IP", ip_address);
        intent.putExtra("CRASH_APP_VERSION_CODE", app_version_code);
        intent.putExtra("CRASH_APP_VERSION_NAME", app_version_name);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Login instance in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The Login screen is requested first and the current process is then ended, so the
        // crashed state is not kept running; System.exit follows with status 10.
        android.os.Process.killProcess(android.os.Process.myPid()); //Stopping application
        System.exit(10);
    }


}
