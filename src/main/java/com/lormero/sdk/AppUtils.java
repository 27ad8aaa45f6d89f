/*
 * Stateless static checks on the running process and on contexts; SdkLog uses the process name and
 * the debuggable flag in its log lines.
 */
package com.lormero.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

/**
 * Process and context checks.
 */
class AppUtils
{
    static String processName()
    {
        return Application.getProcessName();
    }

    /**
     * Whether this process runs the foreground UI.
     */
    static boolean isForeground(Context context)
    {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object for this process; lower importance values mean
        // more visible, so anything at or below foreground counts.
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * The Activity behind a Context, or null.
     */
    static Activity activityOf(Context context)
    {
        // Unwraps ContextWrapper layers one base context at a time; a context that is not a
        // wrapper, or a chain without an Activity, ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static boolean isDebuggable(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
