/*
 * Runs the SDK's sending as a bound service. start copies the configured capabilities, subscribes
 * to bus codes 2 and 3, and schedules send on a single-thread executor. Each send builds a payload
 * from Config, the app's Attributes, queued navigations and UI events, and the device fields. It
 * then adds each enabled module's data and posts the result as JSON. Server cookies are kept
 * between requests and sent back. The first successful send fires the session-started callback;
 * onDestroy unsubscribes, stops the executor and fires session-ended if a start was reported.
 */
package com.lormero.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Collects the device attributes and events and sends them to the backend: once when started,
 * then every keep-alive timeout, and at once when page script calls AndroidSdk.send().
 */
public class MobileSdkService extends Service implements Events.Listener
{
    private static final String TAG = "MobileSdkService";

    /**
     * Handed out by onBind, so a client in this process can reach the service object directly.
     */
    class ServiceBinder extends Binder
    {
        MobileSdkService getService()
        {
            return MobileSdkService.this;
        }
    }

    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Cookie name to value from Set-Cookie answers, kept in arrival order; a later cookie with the
     * same name replaces the value. Guarded by its own monitor, not the service's.
     */
    private final Map<String, String> cookies = new LinkedHashMap<>();
    /**
     * This service's own copy of the capabilities, filled in start and changed by enable and
     * disable; guarded by the service monitor.
     */
    private final Set<MobileSdk.Capability> capabilities = EnumSet.noneOf(MobileSdk.Capability.class);
    /**
     * URLs from code-2 events waiting for the next send; swapped for an empty array under the
     * service monitor in collect.
     */
    private JSONArray navigations = new JSONArray();
    /**
     * Null until start; being non-null is also the started flag, so start schedules only once per
     * service object.
     */
    private ScheduledExecutorService executor = null;
    private volatile Attributes attributes = null;
    /**
     * Set by the first successful send and cleared in onDestroy, so each reported start is paired
     * with at most one end.
     */
    private volatile boolean sessionStarted = false;
    // Read and written on the executor's one thread only.
    private boolean firstSend = true;

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * Starts sending. A second call on the same service starts nothing new.
     */
    synchronized void start()
    {
        if (executor != null) {
            return;
        }
        // Copied under Config's lock, so a concurrent enable or disable in Config cannot change
        // the set in the middle of the copy.
        synchronized (Config.capabilities) {
            capabilities.addAll(Config.capabilities);
        }
        // Registering replaces any listener left by an earlier service, so only this one hears
        // WebView navigations and send requests.
        Events.bus.register(2, this);
        Events.bus.register(3, this);
        executor = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 sends at once. Each later send starts keepAliveMillis after the
        // previous one has finished, so timed sends never overlap. Example: with 60000 and a send
        // that takes 2 s, sends start at about 0 s, 62 s and 124 s.
        executor.scheduleWithFixedDelay(this::send, 0, Config.keepAliveMillis, TimeUnit.MILLISECONDS);
    }

    synchronized void disable(MobileSdk.Capability capability)
    {
        capabilities.remove(capability);
    }

    synchronized void enable(MobileSdk.Capability capability)
    {
        capabilities.add(capability);
    }

    private synchronized boolean enabled(MobileSdk.Capability capability)
    {
        return capabilities.contains(capability);
    }

    /**
     * Returns a copy, so callers can read it while sends keep updating the map.
     */
    Map<String, String> getCookies()
    {
        synchronized (cookies) {
            return new HashMap<>(cookies);
        }
    }

    void setAttributes(Attributes attributes)
    {
        this.attributes = attributes;
    }

    @Override
    public void onEvent(int code, Object obj)
    {
        if (code == 2) {
            // Only the WebView's current URL is kept; a null URL adds nothing.
            String url = ((WebView) obj).getUrl();
            if (url != null) {
                synchronized (this) {
                    navigations.put(url);
                }
            }
        }
        else if (code == 3) {
            synchronized (this) {
                // Runs on the same single thread as the timed sends, so an on-demand send never
                // runs at the same time as one of them. It does not shift the timed schedule.
                executor.execute(this::send);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Null registrations take this service off the bus before the executor is stopped, so the
        // bus stops calling into it first.
        Events.bus.register(2, null);
        Events.bus.register(3, null);
        synchronized (this) {
            if (executor != null) {
                // shutdownNow cancels the schedule, tries to interrupt a send in progress, and
                // drops a queued on-demand send without running it.
                executor.shutdownNow();
            }
        }
        // Only a session that was reported as started is reported as ended.
        if (sessionStarted) {
            sessionStarted = false;
            session(false);
        }
        super.onDestroy();
    }

    private void send()
    {
        try {
            // Items that collect drains leave their queues even when a later step throws or the
            // post fails, so they are not sent again.
            JSONObject payload = collect();
            Map<MobileSdk.Capability, PackageModule> modules;
            synchronized (Config.modules) {
                // A copy taken under the map's lock, so modules can be set while this send
                // iterates.
                modules = new EnumMap<>(Config.modules);
            }
            for (Map.Entry<MobileSdk.Capability, PackageModule> module : modules.entrySet()) {
                MobileSdk.Capability capability = module.getKey();
                if (!enabled(capability)) {
                    continue;
                }
                // Modules run on this sending thread; an exception from one ends the whole send
                // before anything is posted to the main URL.
                Object data = module.getValue().collect(capability);
                URL globalIdUrl = Config.globalIdUrl;
                // With a global-ID URL set, the global identification data goes in a separate
                // request carrying only the customer ID, ahead of the main payload and not inside
                // it. Without that URL it joins the payload like any other capability.
                if (capability == MobileSdk.Capability.GlobalIdentificationCapability && globalIdUrl != null) {
                    post(globalIdUrl, new JSONObject().put("CustomerID", Config.customerId).put(capability.name(), data));
                }
                else {
                    payload.put(capability.name(), data);
                }
            }
            String logUrl = Config.logUrl;
            // When logUrl is set, it takes the payload instead of targetUrl; with neither set, new
            // URL(null) throws and the send is logged as failed.
            post(new URL(logUrl != null ? logUrl : Config.targetUrl), payload);
            // Cleared only after a successful post, so send-once fields keep going out until one
            // post succeeds.
            firstSend = false;
            if (!sessionStarted) {
                sessionStarted = true;
                session(true);
            }
        }
        catch (Exception e) {
            // Catching everything keeps the fixed-delay schedule alive, because an exception
            // escaping a scheduled task cancels all its later runs.
            SdkLog.e(TAG, "send failed", e);
        }
    }

    private JSONObject collect() throws Exception
    {
        JSONObject payload = new JSONObject();
        payload.put("CustomerID", Config.customerId);
        Attributes attrs = attributes;
        if (attrs != null) {
            payload.put("Login", attrs.login);
            payload.put("SessionID", attrs.sessionId);
            // takeCustomEvents drains the queue, so each custom event goes in one payload only.
            payload.put(MobileSdk.PARAM_CUSTOM_EVENTS, attrs.takeCustomEvents());
        }
        synchronized (this) {
            // The array itself goes into the payload and a fresh one replaces it under the same
            // lock, so a code-2 event arriving during this send lands in the next one.
            payload.put("Navigations", navigations);
            navigations = new JSONArray();
        }
        ActivityHandler activities = Config.getActivityHandler();
        if (activities != null) {
            // Queued events are taken even when the capability is off, so none goes later.
            JSONArray uiEvents = activities.takeEvents();
            if (enabled(MobileSdk.Capability.ActivityCollectionCapability)) {
                payload.put("UIEvents", uiEvents);
            }
        }
        DisplayMetrics display = getResources().getDisplayMetrics();
        // Name and value pairs, read two at a time below; every value passes through put, so its
        // field's format and the null check apply.
        Object[] fields = {
            MobileSdk.PARAM_ANDROID_SDK_INT, Build.VERSION.SDK_INT,
            MobileSdk.PARAM_ANDROID_RELEASE, Build.VERSION.RELEASE,
            MobileSdk.PARAM_APP_VERSION, getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
            MobileSdk.PARAM_PHONE_BOARD, Build.BOARD,
            MobileSdk.PARAM_PHONE_BOOTLOADER, Build.BOOTLOADER,
            MobileSdk.PARAM_PHONE_BRAND, Build.BRAND,
            MobileSdk.PARAM_PHONE_DEVICE, Build.DEVICE,
            MobileSdk.PARAM_PHONE_DISPLAY, Build.DISPLAY,
            MobileSdk.PARAM_PHONE_FINGERPRINT, Build.FINGERPRINT,
            MobileSdk.PARAM_PHONE_HARDWARE, Build.HARDWARE,
            MobileSdk.PARAM_PHONE_HOST, Build.HOST,
            MobileSdk.PARAM_PHONE_MANUFACTURER_MODEL, Build.MANUFACTURER + " " + Build.MODEL,
            MobileSdk.PARAM_PHONE_PRODUCT, Build.PRODUCT,
            MobileSdk.PARAM_PHONE_RADIO, Build.getRadioVersion(),
            MobileSdk.PARAM_DISPLAY_DENSITY, display.density,
            MobileSdk.PARAM_DISPLAY_DENSITY_DPI, display.densityDpi,
            MobileSdk.PARAM_DISPLAY_XDPI, display.xdpi,
            MobileSdk.PARAM_DISPLAY_YDPI, display.ydpi,
            MobileSdk.PARAM_DISPLAY_WIDTH, display.widthPixels,
            MobileSdk.PARAM_DISPLAY_HEIGHT, display.heightPixels,
            MobileSdk.PARAM_UPTIME_MILLIS, SystemClock.uptimeMillis(),
            MobileSdk.PARAM_TIMESTAMP_MILLIS, System.currentTimeMillis(),
            MobileSdk.PARAM_DEBUGGER_CONNECTED, Debug.isDebuggerConnected(),
            MobileSdk.PARAM_ANDROID_ID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
            MobileSdk.PARAM_OLD_ANDROID_ID, OldAndroidId.get(this),
            MobileSdk.PARAM_WEB_VIEW_USER_AGENT, Config.webViewUserAgent,
        };
        // Even indexes hold names and the next odd index holds the value, so the array length must
        // stay even, or fields[i + 1] throws. Example: i = 0 puts PARAM_ANDROID_SDK_INT with
        // Build.VERSION.SDK_INT.
        for (int i = 0; i < fields.length; i += 2) {
            put(payload, (String) fields[i], fields[i + 1]);
        }
        return payload;
    }

    /**
     * Puts a field in the format set for it: clear text, the hex SHA-256 (under the field's name
     * + "Hash" when clear text goes too), only in the first send, or not at all. The SDK holds no
     * key, so the encrypted bit alone sends nothing.
     */
    private void put(JSONObject payload, String field, Object value) throws Exception
    {
        // Formats are bit flags combined with OR.
        int format = Config.getFormat(field);
        if (value == null || format == MobileSdk.FORMAT_DISABLED
                || ((format & MobileSdk.FORMAT_SEND_ONCE) != 0 && !firstSend)) {
            return;
        }
        // Example: FORMAT_CLEAR_TEXT | FORMAT_HASHED on field X puts the digest under XHash and
        // the value under X; FORMAT_HASHED alone puts only the digest, under X.
        boolean clear = (format & MobileSdk.FORMAT_CLEAR_TEXT) != 0;
        if ((format & MobileSdk.FORMAT_HASHED) != 0) {
            // The value is hashed from its String.valueOf text in UTF-8, so numbers and booleans
            // are hashed from their decimal or true/false form.
            payload.put(clear ? field + "Hash" : field, sha256(String.valueOf(value).getBytes(StandardCharsets.UTF_8)));
        }
        if (clear) {
            payload.put(field, value);
        }
    }

    static String sha256(byte[] data) throws NoSuchAlgorithmException
    {
        StringBuilder hex = new StringBuilder();
        // Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in all; %x
        // formats a negative Byte from its unsigned value, so it still gives two digits.
        for (byte octet : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", octet));
        }
        return hex.toString();
    }

    private void post(URL url, JSONObject body) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only HTTPS connections get the SDK's TLS context; a plain http URL is sent without it.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext().getSocketFactory());
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Config headers are set after Content-Type, so a configured Content-Type replaces it.
        synchronized (Config.headers) {
            for (Map.Entry<String, String> header : Config.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Held cookies go back as one Cookie header, with name=value pairs joined by a semicolon
        // and a space; for example, SID=a and lang=en give SID=a; lang=en.
        synchronized (cookies) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> held : cookies.entrySet()) {
                cookie.append(cookie.length() > 0 ? "; " : "").append(held.getKey()).append('=').append(held.getValue());
            }
            if (cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie.toString());
            }
        }
        // try-with-resources closes the stream, so the body is complete before the response is
        // read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Cookies are stored from any response, an error status included, before the status is
        // checked.
        int status = connection.getResponseCode();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    // One header value can parse into several cookies; only each cookie's name and
                    // value are kept, so path, domain and expiry are dropped.
                    for (HttpCookie cookie : HttpCookie.parse(value)) {
                        synchronized (cookies) {
                            cookies.put(cookie.getName(), cookie.getValue());
                        }
                    }
                }
            }
        }
        connection.disconnect();
        // Any status below 400 counts as success; 400 and up throws, and send treats that as a
        // failed send.
        if (status >= 400) {
            throw new IOException("HTTP " + status + " from " + url);
        }
    }

    /**
     * TLS with the app's trust manager, else the platform's; with pins set, the chain must also
     * hold a certificate with one of the pinned public keys.
     */
    private SSLContext sslContext() throws Exception
    {
        // Read on every request, like the pins below, so a new trust manager or pin set takes
        // effect on the next post.
        X509TrustManager trust = Config.trustManager;
        if (trust == null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the platform's default trusted CAs; the factory's first
            // manager is used as the X509 one.
            factory.init((KeyStore) null);
            trust = (X509TrustManager) factory.getTrustManagers()[0];
        }
        Set<String> pins;
        synchronized (Config.pins) {
            pins = new HashSet<>(Config.pins);
        }
        X509TrustManager base = trust;
        // With no pins, the base manager is used as is; otherwise a wrapper adds the pin check, on
        // server chains only.
        TrustManager checked = pins.isEmpty() ? base : new X509TrustManager()
        {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                base.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                // Normal chain validation runs first, so a pin match cannot accept a chain that
                // the base manager rejects.
                base.checkServerTrusted(chain, authType);
                for (X509Certificate certificate : chain) {
                    // A pin is the Base64 of a certificate's encoded public key; one certificate
                    // anywhere in the chain matching any pin is enough.
                    if (pins.contains(Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded()))) {
                        return;
                    }
                }
                throw new CertificateException("no pinned public key in the server's chain");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                return base.getAcceptedIssuers();
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave both to the provider's defaults.
        context.init(null, new TrustManager[] { checked }, null);
        return context;
    }

    private void session(boolean started)
    {
        // Listener and handler are read once, so a change during this call affects only the next
        // report.
        SessionListener listener = Config.sessionListener;
        if (listener == null) {
            return;
        }
        Runnable call = () -> {
            if (started) {
                listener.onSessionStarted();
            }
            else {
                listener.onSessionEnded();
            }
        };
        Handler handler = Config.sessionHandler;
        // With a handler, the callback is queued on its thread; without one, it runs right here,
        // on the executor for a start and on onDestroy's caller for an end.
        if (handler != null) {
            handler.post(call);
        }
        else {
            call.run();
        }
    }
}
