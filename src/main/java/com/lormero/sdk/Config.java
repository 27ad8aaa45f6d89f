/*
 * Holds the SDK's settings in process-wide static fields that setters fill and the service reads
 * when it starts and during each send. Scalars are volatile, so a write on one thread is seen by
 * the next read on another. Collections are final, and every access in this class locks the
 * collection itself; the service takes the same locks before reading them. No setter checks its
 * input, so a value reaches the service as given.
 */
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
class Config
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
    /**
     * Starts with every capability on. A running service works from its own copy made in start, so
     * changes here do not reach it.
     */
    static final Set<MobileSdk.Capability> capabilities = EnumSet.allOf(MobileSdk.Capability.class);
    static final Map<MobileSdk.Capability, PackageModule> modules = new EnumMap<>(MobileSdk.Capability.class);
    /**
     * MAX_VALUE means no cap on the package names kept per certificate group.
     */
    static volatile int maxPackagesPerCert = Integer.MAX_VALUE;
    /**
     * The fixed delay between the end of one timed send and the start of the next; read once, when
     * the service starts.
     */
    static volatile long keepAliveMillis = 60000;
    static volatile SessionListener sessionListener = null;
    static volatile Handler sessionHandler = null;
    static volatile String webViewUserAgent = null;
    private static volatile ActivityHandler activityHandler = null;

    static void enableDebugLogs()
    {
        debugLogs = true;
    }

    static void setContext(Context appContext)
    {
        // Keeps the application context rather than the one passed, so an Activity passed here is
        // not held by the static field; a null argument throws.
        context = appContext.getApplicationContext();
    }

    static void setFormat(String field, int format)
    {
        synchronized (formats) {
            formats.put(field, format);
        }
    }

    /**
     * The format of a field; a field never set goes as clear text.
     */
    static int getFormat(String field)
    {
        synchronized (formats) {
            Integer format = formats.get(field);
            return format != null ? format : MobileSdk.FORMAT_CLEAR_TEXT;
        }
    }

    static void disable(MobileSdk.Capability capability)
    {
        synchronized (capabilities) {
            capabilities.remove(capability);
        }
    }

    static void enable(MobileSdk.Capability capability)
    {
        synchronized (capabilities) {
            capabilities.add(capability);
        }
    }

    static void setTrustManager(X509TrustManager manager)
    {
        trustManager = manager;
    }

    /**
     * Replaces the whole set; null leaves it empty, which turns pinning off in the service's TLS
     * setup.
     */
    static void setPins(HashSet<String> publicKeys)
    {
        synchronized (pins) {
            pins.clear();
            if (publicKeys != null) {
                pins.addAll(publicKeys);
            }
        }
    }

    /**
     * Adds to the current pins rather than replacing them; a duplicate key changes nothing.
     */
    static void addPin(String publicKey)
    {
        synchronized (pins) {
            pins.add(publicKey);
        }
    }

    static void setTargetUrl(String url)
    {
        targetUrl = url;
    }

    static String getTargetUrl()
    {
        return targetUrl;
    }

    static void setCustomerId(String id)
    {
        customerId = id;
    }

    static String getCustomerId()
    {
        return customerId;
    }

    static void setMaxPackagesPerCert(int maxCount)
    {
        maxPackagesPerCert = maxCount;
    }

    static void setGlobalIdUrl(URL url)
    {
        globalIdUrl = url;
    }

    static void setLogUrl(String url)
    {
        logUrl = url;
    }

    static void setSessionListener(SessionListener listener)
    {
        setSessionListener(listener, null);
    }

    static void setSessionListener(SessionListener listener, Handler handler)
    {
        sessionListener = listener;
        sessionHandler = handler;
    }

    static void setHeader(String key, String value)
    {
        synchronized (headers) {
            headers.put(key, value);
        }
    }

    static void setKeepAliveMillis(long millis)
    {
        keepAliveMillis = millis;
    }

    static void setWebView(WebView view)
    {
        // Only the user agent is kept, so the settings never pin the view.
        webViewUserAgent = view != null ? view.getSettings().getUserAgentString() : null;
    }

    static void setActivityHandler(ActivityHandler handler)
    {
        activityHandler = handler;
    }

    static ActivityHandler getActivityHandler()
    {
        return activityHandler;
    }

    static void setModule(MobileSdk.Capability capability, PackageModule module)
    {
        synchronized (modules) {
            modules.put(capability, module);
        }
    }
}
