package com.lormero.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event bus. Codes: 2, the app WebView was set or navigated (obj: the WebView); 3, page
 * script called AndroidSdk.send(); 4, an activity was created.
 */
class Events
{
    /**
     * The single bus that the whole SDK shares.
     */
    static final Events bus = new Events();

    interface Listener
    {
        void onEvent(int code, Object obj);
    }

    // One listener a code: a new one replaces the old, so listeners do not pile up over
    // stop()/run() cycles. A null listener removes it.
    private final Map<Integer, Listener> listeners = new HashMap<>();

    synchronized void register(int code, Listener listener)
    {
        listeners.put(code, listener);
    }

    void post(int code, Object obj)
    {
        Listener listener;
        // The listener is read under the lock but called outside it, so a listener can register or
        // post without holding the bus lock.
        synchronized (this) {
            listener = listeners.get(code);
        }
        if (listener != null) {
            listener.onEvent(code, obj);
        }
    }
}
