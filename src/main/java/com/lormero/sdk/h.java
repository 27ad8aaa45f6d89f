package com.lormero.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Follows the app's activities: posts Events code 4 when one is created, and queues the UI events of
 * the current one for the next send.
 */
class h implements Application.ActivityLifecycleCallbacks
{
    private JSONArray events = new JSONArray();
    private volatile a_2 current = null;

    /**
     * Receives the UI events of one activity.
     */
    class a_2
    {
        private final String activity;

        a_2(String activity)
        {
            this.activity = activity;
        }

        void a(b event)
        {
            try {
                event.put("Activity", activity);
            }
            catch (JSONException e) {
                // A string value never throws.
            }
            synchronized (h.this) {
                events.put(event);
            }
        }
    }

    void b(Activity activity)
    {
        current = activity != null ? new a_2(activity.getClass().getName()) : null;
    }

    /**
     * The receiver of UI events for the current activity, null while there is none.
     */
    a_2 a()
    {
        return current;
    }

    /**
     * The UI events not sent yet; each goes once.
     */
    synchronized JSONArray c()
    {
        JSONArray queued = events;
        events = new JSONArray();
        return queued;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        Events.bus.post(4, activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        b(activity);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
