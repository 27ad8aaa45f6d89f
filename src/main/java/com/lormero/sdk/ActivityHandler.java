/*
 * Tracks the app's activities through the platform's lifecycle callbacks and buffers UI events for
 * the service's next send. Creating an activity posts code 4 on the event bus. Resuming one swaps
 * in a new EventReceiver bound to that activity's class name, which callers fetch with
 * getEventReceiver and feed through add. add tags each event and appends it under the handler's
 * lock. takeEvents, under the same lock, hands over the whole buffer and starts an empty one, so
 * each event is taken once.
 */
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
class ActivityHandler implements Application.ActivityLifecycleCallbacks
{
    private JSONArray events = new JSONArray();
    private volatile EventReceiver current = null;

    class EventReceiver
    {
        private final String activity;

        EventReceiver(String activity)
        {
            this.activity = activity;
        }

        void add(UiEvent event)
        {
            try {
                event.put("Activity", activity);
            }
            catch (JSONException e) {
                // A string value never throws.
            }
            synchronized (ActivityHandler.this) {
                events.put(event);
            }
        }
    }

    void setActivity(Activity activity)
    {
        // A null activity clears the receiver, so getEventReceiver then returns null and there is
        // nowhere to queue events.
        current = activity != null ? new EventReceiver(activity.getClass().getName()) : null;
    }

    EventReceiver getEventReceiver()
    {
        return current;
    }

    synchronized JSONArray takeEvents()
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
        setActivity(activity);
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
