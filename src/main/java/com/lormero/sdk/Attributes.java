package com.lormero.sdk;

import org.json.JSONArray;

/**
 * The attributes that the app sets on MobileSdk; the running service reads them at each send.
 */
class Attributes
{
    volatile String login = null;
    volatile String sessionId = null;
    /**
     * Guarded by this object's lock. takeCustomEvents hands the array over and starts a new one,
     * so each event goes in one payload only.
     */
    private JSONArray customEvents = new JSONArray();

    void setLogin(String login)
    {
        this.login = login;
    }

    void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    synchronized void addCustomEvent(String customEvent)
    {
        customEvents.put(customEvent);
    }

    void attach(MobileSdkService service)
    {
        // With no service the attributes stay here only; a service attached later gets them
        // through this call.
        if (service != null) {
            service.setAttributes(this);
        }
    }

    synchronized JSONArray takeCustomEvents()
    {
        JSONArray events = customEvents;
        customEvents = new JSONArray();
        return events;
    }
}
