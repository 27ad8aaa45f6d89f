package com.lormero.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event bus. Codes: 2, the app WebView was set or navigated (obj: the WebView); 3, page
 * script called AndroidSdk.send(); 4, an activity was created.
 */
class u
{
    static final u g = new u();

    interface b
    {
        void a(int code, Object obj);
    }

    // One listener a code: a new one replaces the old, so listeners do not pile up over
    // stop()/run() cycles. A null listener removes it.
    private final Map<Integer, b> listeners = new HashMap<>();

    synchronized void a(int code, b listener)
    {
        listeners.put(code, listener);
    }

    void a(int code, Object obj)
    {
        b listener;
        synchronized (this) {
            listener = listeners.get(code);
        }
        if (listener != null) {
            listener.a(code, obj);
        }
    }
}
