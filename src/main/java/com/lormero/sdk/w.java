package com.lormero.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: lines go to logcat once debug logs are enabled, and to the app's handler when
 * one is set.
 */
class w
{
    enum a_2
    {
        NO, ERROR, WARN, INFO, VERBOSE
    }

    private static final String TAG = "MobileSdk";
    // Logcat priorities by a_2 ordinal.
    private static final int[] PRIORITY = { Log.ASSERT, Log.ERROR, Log.WARN, Log.INFO, Log.VERBOSE };

    private static volatile GIBLogsHandler handler = null;

    static void a(GIBLogsHandler logsHandler)
    {
        handler = logsHandler;
    }

    static void a(String tag, String msg)
    {
        log(a_2.VERBOSE, tag, msg);
    }

    static void b(String tag, String msg)
    {
        log(a_2.WARN, tag, msg);
    }

    static void b(String tag, String msg, Throwable e)
    {
        log(a_2.ERROR, tag, msg + ": " + e);
    }

    static void c(String tag, String msg)
    {
        log(a_2.INFO, tag, msg);
    }

    static void d(String tag, String msg)
    {
        log(a_2.VERBOSE, tag, msg);
    }

    static void a(Context context)
    {
        c(TAG, "init in process " + g1.a() + " of " + context.getPackageName());
    }

    static void b(Context context)
    {
        c(TAG, "run: customer " + d1.j() + ", target " + d1.x()
                + (g1.c(context) ? " (debuggable app)" : ""));
    }

    static void e()
    {
        c(TAG, "service bound, sending started");
    }

    static void f()
    {
        c(TAG, "sending stopped");
    }

    private static void log(a_2 level, String tag, String msg)
    {
        if (d1.debugLogs) {
            Log.println(PRIORITY[level.ordinal()], tag, msg);
        }
        GIBLogsHandler logsHandler = handler;
        if (logsHandler != null) {
            logsHandler.onLog(level.ordinal(), tag, msg);
        }
    }
}
