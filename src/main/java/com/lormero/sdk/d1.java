package com.lormero.sdk;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import java.net.URL;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * The SDK's settings, read by the service when it starts and at each send.
 */
class d1
{
    static volatile boolean debugLogs = false;
    static volatile Context context = null;
    static volatile String customerId = null;
    static volatile String targetUrl = null;
    static volatile String logUrl = null;
    static volatile URL globalIdUrl = null;
    static volatile X509TrustManager trustManager = null;
    static final Set<String> pins = new HashSet<>();
    static final Map<String, Integer> formats = new HashMap<>();
    static final Map<String, String> headers = new LinkedHashMap<>();
    static final Set<MobileSdk.Capability> capabilities = EnumSet.allOf(MobileSdk.Capability.class);
    static final Map<MobileSdk.Capability, k1> modules = new EnumMap<>(MobileSdk.Capability.class);
    static volatile int maxPackagesPerCert = Integer.MAX_VALUE;
    static volatile long keepAliveMillis = 60000;
    static volatile SessionListener sessionListener = null;
    static volatile Handler sessionHandler = null;
    static volatile String webViewUserAgent = null;
    private static volatile h activityHandler = null;

    static void a()
    {
        debugLogs = true;
    }

    static void b(Context appContext)
    {
        context = appContext.getApplicationContext();
    }

    static void a(String field, int format)
    {
        synchronized (formats) {
            formats.put(field, format);
        }
    }

    /**
     * The format of a field; a field never set goes as clear text.
     */
    static int a(String field)
    {
        synchronized (formats) {
            Integer format = formats.get(field);
            return format != null ? format : MobileSdk.FORMAT_CLEAR_TEXT;
        }
    }

    static void a(MobileSdk.Capability capability)
    {
        synchronized (capabilities) {
            capabilities.remove(capability);
        }
    }

    static void b(MobileSdk.Capability capability)
    {
        synchronized (capabilities) {
            capabilities.add(capability);
        }
    }

    static void a(X509TrustManager manager)
    {
        trustManager = manager;
    }

    static void a(HashSet<String> publicKeys)
    {
        synchronized (pins) {
            pins.clear();
            if (publicKeys != null) {
                pins.addAll(publicKeys);
            }
        }
    }

    static void d(String publicKey)
    {
        synchronized (pins) {
            pins.add(publicKey);
        }
    }

    static void f(String url)
    {
        targetUrl = url;
    }

    static String x()
    {
        return targetUrl;
    }

    static void b(String id)
    {
        customerId = id;
    }

    static String j()
    {
        return customerId;
    }

    static void b(int maxCount)
    {
        maxPackagesPerCert = maxCount;
    }

    static void a(URL url)
    {
        globalIdUrl = url;
    }

    static void c(String url)
    {
        logUrl = url;
    }

    static void a(SessionListener listener)
    {
        a(listener, null);
    }

    static void a(SessionListener listener, Handler handler)
    {
        sessionListener = listener;
        sessionHandler = handler;
    }

    static void a(String key, String value)
    {
        synchronized (headers) {
            headers.put(key, value);
        }
    }

    static void a(long millis)
    {
        keepAliveMillis = millis;
    }

    static void a(WebView view)
    {
        // Only the user agent is kept, so the settings never pin the view.
        webViewUserAgent = view != null ? view.getSettings().getUserAgentString() : null;
    }

    static void a(h handler)
    {
        activityHandler = handler;
    }

    static h b()
    {
        return activityHandler;
    }

    static void a(MobileSdk.Capability capability, k1 module)
    {
        synchronized (modules) {
            modules.put(capability, module);
        }
    }
}
