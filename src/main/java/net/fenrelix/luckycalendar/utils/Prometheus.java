/*
 * Starts one HandlerThread at class load; sHandler is initialised after the static start, so
 * getLooper has a running thread and posted work runs in order off the main thread.
 */
package net.fenrelix.luckycalendar.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The app's background worker thread.
 */
public class Prometheus {
    static final HandlerThread sThread = new HandlerThread("Prometheus");

    static {
        sThread.start();
    }

    public static final Handler sHandler = new Handler(sThread.getLooper());
}
