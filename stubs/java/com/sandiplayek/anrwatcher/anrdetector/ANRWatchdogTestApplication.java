// Stand-in for the ANR-watcher library's Application class (not served by any registry).
// It starts a watchdog on the main thread that reports stalls to the log; it never ends the process.
package com.sandiplayek.anrwatcher.anrdetector;

import android.app.Application;

public class ANRWatchdogTestApplication extends Application {

    public ANRWatchDog anrWatchDog = new ANRWatchDog(5000);

    @Override
    public void onCreate() {
        super.onCreate();
        anrWatchDog.start();
    }
}
