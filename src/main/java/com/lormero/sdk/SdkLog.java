/*
 * Routes the SDK's log lines to two separate sinks: logcat, only while Config.debugLogs is set,
 * and the app's GIBLogsHandler, when one is set. Levels map to logcat priorities by ordinal. The
 * init, run, bound and stopped helpers build fixed INFO messages from Config and AppUtils.
 */
package com.lormero.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: lines go to logcat once debug logs are enabled, and to the app's handler when
 * one is set.
 */
class SdkLog
{
    enum Level
    {
        /**
         * Order matters: the ordinal indexes PRIORITY and is the level number passed to the
         * handler, so a new level needs a PRIORITY entry at the same position.
         */
        NO, ERROR, WARN, INFO, VERBOSE
    }

    private static final String TAG = "MobileSdk";
    // Logcat priorities by Level ordinal.
    private static final int[] PRIORITY = { Log.ASSERT, Log.ERROR, Log.WARN, Log.INFO, Log.VERBOSE };

    private static volatile GIBLogsHandler handler = null;

    static void setHandler(GIBLogsHandler logsHandler)
    {
        handler = logsHandler;
    }

    static void w(String tag, String msg)
    {
        log(Level.WARN, tag, msg);
    }

    static void e(String tag, String msg, Throwable e)
    {
        // The throwable is appended through its toString, so its class and message go out but not
        // its stack trace.
        log(Level.ERROR, tag, msg + ": " + e);
    }

    static void i(String tag, String msg)
    {
        log(Level.INFO, tag, msg);
    }

    static void v(String tag, String msg)
    {
        log(Level.VERBOSE, tag, msg);
    }

    static void init(Context context)
    {
        i(TAG, "init in process " + AppUtils.processName() + " of " + context.getPackageName());
    }

    static void run(Context context)
    {
        i(TAG, "run: customer " + Config.getCustomerId() + ", target " + Config.getTargetUrl()
                + (AppUtils.isDebuggable(context) ? " (debuggable app)" : ""));
    }

    static void bound()
    {
        i(TAG, "service bound, sending started");
    }

    static void stopped()
    {
        i(TAG, "sending stopped");
    }

    private static void log(Level level, String tag, String msg)
    {
        if (Config.debugLogs) {
            Log.println(PRIORITY[level.ordinal()], tag, msg);
        }
        GIBLogsHandler logsHandler = handler;
        if (logsHandler != null) {
            logsHandler.onLog(level.ordinal(), tag, msg);
        }
    }
}
