// Stand-in for the ANR-watcher library's watchdog (not served by any registry): a daemon thread
// that posts a tick to the main thread and logs when it is not run within the timeout.
package com.sandiplayek.anrwatcher.anrdetector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ANRWatchDog extends Thread {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long timeoutMillis;
    private volatile boolean reportMainThreadOnly;
    private volatile long tick;

    public ANRWatchDog(long timeoutMillis) {
        super("ANRWatchDog");
        this.timeoutMillis = timeoutMillis;
        setDaemon(true);
    }

    public ANRWatchDog setReportMainThreadOnly() {
        reportMainThreadOnly = true;
        return this;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            final long sent = ++tick;
            final long[] answered = {0};
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    answered[0] = sent;
                }
            });
            try {
                Thread.sleep(timeoutMillis);
            } catch (InterruptedException e) {
                return;
            }
            if (answered[0] != sent) {
                StackTraceElement[] stack = Looper.getMainLooper().getThread().getStackTrace();
                StringBuilder trace = new StringBuilder("Main thread not responding for " + timeoutMillis + " ms");
                for (StackTraceElement element : stack) {
                    trace.append("\n\tat ").append(element);
                }
                Log.w("ANRWatchDog", reportMainThreadOnly ? trace.toString() : "ANR detected\n" + trace);
            }
        }
    }
}
