/*
 * Sets UnCaughtException as the process-wide default uncaught exception handler and limits the ANR
 * watchdog to main-thread reports.
 */
package com.app.paythrough.helper;

import android.app.Activity;
import android.content.Context;

import com.app.paythrough.exception_handler.UnCaughtException;
import com.sandiplayek.anrwatcher.anrdetector.ANRWatchdogTestApplication;

public class UncaughtAndANRCaller {

    public static void call(Context context) {

        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(context));

        //Setting up anr watchdog
        ANRWatchdogTestApplication application = (ANRWatchdogTestApplication) ((Activity) context).getApplication();
        // The casts require an Activity context whose application is ANRWatchdogTestApplication;
        // otherwise they throw ClassCastException.
        application.anrWatchDog.setReportMainThreadOnly();
    }
}
