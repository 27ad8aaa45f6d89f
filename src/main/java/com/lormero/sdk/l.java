package com.lormero.sdk;

import org.json.JSONArray;

/**
 * The attributes that the app sets on MobileSdk; the running service reads them at each send.
 */
class l
{
    volatile String login = null;
    volatile String sessionId = null;
    private JSONArray customEvents = new JSONArray();

    void c(String login)
    {
        this.login = login;
    }

    void d(String sessionId)
    {
        this.sessionId = sessionId;
    }

    synchronized void b(String customEvent)
    {
        customEvents.put(customEvent);
    }

    /**
     * Attaches the running service, or detaches it with null. What was set before reaches it
     * once attached.
     */
    void a(MobileSdkService service)
    {
        if (service != null) {
            service.a(this);
        }
    }

    /**
     * The custom events not sent yet; each goes once.
     */
    synchronized JSONArray a()
    {
        JSONArray events = customEvents;
        customEvents = new JSONArray();
        return events;
    }
}
