package com.lormero.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.backup.FileBackupHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

/**
 * {@link MobileSdk} is a core class of SDK.
 * <p>
 * To start logs collection, please perform the following actions:
 * <ol>
 *     <li>Create new object of {@link MobileSdk} class:
 *     <pre>
 *     MobileSdk sdk = MobileSdk.init(context).setCustomerId(customerId).setTargetURL("https://protected.example");
 *     </pre>
 *     </li>
 *     <li>Turn the logs collection process on:
 *     <pre>
 *     sdk.run();
 *     </pre>
 *     </li>
 *     <li>Set values for session id and user id:
 *     <pre>
 *     sdk.setSessionId(sessionId).setLogin(login);
 *     </pre>
 *     </li>
 * </ol>
 */
public class MobileSdk
{
    /**
     * Time at which this class was loaded.
     */
    static final long APP_START_TIME = System.currentTimeMillis();

    /**
     * Disabled log.
     */
    public static final int LEVEL_NO = SdkLog.Level.NO.ordinal();
    /**
     * Only errors in log.
     */
    public static final int LEVEL_ERR = SdkLog.Level.ERROR.ordinal();
    /**
     * Errors and warnings in log.
     */
    public static final int LEVEL_WARN = SdkLog.Level.WARN.ordinal();
    /**
     * Errors, warnings and info messages.
     */
    public static final int LEVEL_INFO = SdkLog.Level.INFO.ordinal();
    /**
     * Log of everything: all error messages, warnings, info messages.
     */
    public static final int LEVEL_VERBOSE = SdkLog.Level.VERBOSE.ordinal();

    /**
     * Can be used with {@link #setHeader(String, String)} method to override the value of the {@code User-Agent} header in
     * requests sent to protected resources.
     */
    public static final String HEADER_USER_AGENT = "User-Agent";

    private static final String TAG = "MobileSdk";

    private static MobileSdk sdk = null;
    static boolean mainProcess = false;
    private static boolean startSdkAllowed = false;

    private static JavascriptInterface jsIface = null;

    private boolean run = false;
    private MobileSdkService srv = null;
    private Attributes attributes = new Attributes();
    private ActivityHandler handler = null;
    private Activity firstActivity = null;
    private final Context context;
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Binders of any other type are ignored, and then srv stays null.
            if (binder instanceof MobileSdkService.ServiceBinder) {
                startService(((MobileSdkService.ServiceBinder) binder).getService());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A dropped connection is treated as a stop: the SDK unbinds, stops the service, and
            // clears srv.
            stopService();
        }
    };

    private MobileSdk(Context context)
    {
        // Only the application context is kept, so the singleton never pins an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Enables debug logs while SDK is working.
     */
    public static void enableDebugLogs()
    {
        Config.enableDebugLogs();
    }

    /**
     * Initializes the {@link MobileSdk} object, or returns the already existing instance.
     * @param context The {@link Context} object
     * @return The existing {@link MobileSdk} object, or a newly created one.
     */
    public static MobileSdk init(Context context)
    {
        Config.setContext(context);

        String processName = AppUtils.processName();
        // A null process name counts as the main process. Other processes never get to start the
        // service.
        mainProcess = processName == null || context.getPackageName().equals(processName);

        // Sending starts only if this process is the main one and the foreground check passes. Otherwise
        // runIfAllowed waits for the event-4 callback.
        startSdkAllowed = mainProcess && AppUtils.isForeground(context);
        if (mainProcess) {
            SdkLog.init(context.getApplicationContext());
        }

        OldAndroidId.get(context);

        // Only the first call creates the instance and captures firstActivity. Later calls reuse
        // it along with its original application context.
        if (sdk == null) {
            sdk = new MobileSdk(context);
            sdk.firstActivity = AppUtils.activityOf(context);
        }

        /*
         * Initial formats for sensitive identifiers.
         */
        Config.setFormat(PARAM_IMSI1, FORMAT_HASHED);
        Config.setFormat(PARAM_IMSI2, FORMAT_HASHED);
        Config.setFormat(PARAM_SUBSCRIBER_ID, FORMAT_HASHED);
        Config.setFormat(PARAM_IMEI, FORMAT_HASHED);
        Config.setFormat(PARAM_SIM1_SERIAL_NUMBER, FORMAT_HASHED);
        Config.setFormat(PARAM_MOBILE_EQUIP_ID, FORMAT_HASHED);
        Config.setFormat(PARAM_PHONE_SERIAL, FORMAT_HASHED);
        Config.setFormat(PARAM_SERIAL, FORMAT_HASHED);
        // The Android ID starts with both the clear-text and hashed bits set (1 | 2 = 3).
        Config.setFormat(PARAM_ANDROID_ID, FORMAT_CLEAR_TEXT | FORMAT_HASHED);

        return sdk;
    }

    private void runIfAllowed()
    {
        if (startSdkAllowed) {
            // The lock makes the binding in this step exclusive with stop, the capability calls,
            // and getCookies.
            synchronized (this) {
                Intent intent = new Intent(context, MobileSdkService.class);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                SdkLog.bound();
            }
        }
        else {
            SdkLog.v(TAG, "Process is not running the foreground UI, logs sending disabled");
            /*
             * As soon as an Activity is created the flag allowing
             * SDK to send logs is set, and SDK is started.
             */
            Events.bus.register(4, new Events.Listener()
            {
                @Override
                public void onEvent(int code, Object obj)
                {
                    // Only code 4 triggers a start. startSdkAllowed is set before re-entering
                    // runIfAllowed, so the second pass takes the binding branch.
                    if (code == 4) {
                        startSdkAllowed = true;
                        runIfAllowed();
                        SdkLog.v(TAG, "Activity created, logs sending enabled");
                    }
                }
            });
        }
    }

    private void startService(MobileSdkService srv)
    {
        SdkLog.i(TAG, "Starting MobileSdk service...");
        this.srv = srv;
        this.srv.start();
        attributes.attach(this.srv);
    }

    private void stopService()
    {
        // Unbinding when not bound throws. The exception is logged, and srv and the attributes are
        // cleared anyway.
        try {
            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, MobileSdkService.class));
        }
        catch (Exception e) {
            SdkLog.e(TAG, "failed to stop service", e);
        }
        srv = null;
        attributes.attach(null);
    }

    /**
     * Disables the capability of sending the information about specific action or event to server.
     * @param capability The capability to disable.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk disableCapability(Capability capability)
    {
        // The Config change is recorded even when the SDK is not running. It is pushed to the service
        // only while it is both running and connected.
        Config.disable(capability);
        SdkLog.v(TAG, "Capability '" + capability.name() + "' disabled");
        synchronized (this) {
            // srv is read once under the lock, so the null check and the call see the same
            // instance.
            MobileSdkService service = srv;
            if (run && service != null) {
                service.disable(capability);
            }
        }
        return this;
    }

    /**
     * Enables the capability of sending the information about specific action or event to server.
     * @param capability The capability to enable.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk enableCapability(Capability capability)
    {
        Config.enable(capability);
        SdkLog.v(TAG, "Capability '" + capability.name() + "' enabled");
        synchronized (this) {
            MobileSdkService service = srv;
            if (run && service != null) {
                service.enable(capability);
            }
        }
        return this;
    }

    /**
     * Returns the map with keys - cookie names, and values - their values,
     * or null when the SDK service is not running.
     */
    public Map<String, String> getCookies()
    {
        Map<String, String> cookies = null;
        synchronized (this) {
            MobileSdkService service = srv;
            // Returns null when not running or when not yet connected.
            if (service != null && run) {
                cookies = service.getCookies();
            }
        }
        return cookies;
    }

    /**
     * Sets the logs handler.
     */
    @Deprecated
    public MobileSdk setGIBLogsHandler(GIBLogsHandler handler) throws c0
    {
        SdkLog.setHandler(handler);
        return this;
    }

    /**
     * Modifies the {@link javax.net.ssl.X509TrustManager} used to check the defined targets with protected resources.
     * @param trustManager {@link javax.net.ssl.X509TrustManager} implementation.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setTrustManager(X509TrustManager trustManager)
    {
        Config.setTrustManager(trustManager);
        return this;
    }

    /**
     * Enables certificate pinning mechanism.
     * @param publicKeysDER set of public keys in DER format.
     */
    public MobileSdk setPublicKeyForPinning(HashSet<String> publicKeysDER) throws Exception
    {
        SdkLog.i(TAG, "setPublicKeyForPinning (" + (publicKeysDER != null ? publicKeysDER.size() : 0) + " keys)");
        Config.setPins(publicKeysDER);
        return this;
    }

    /**
     * Enables certificate pinning mechanism.
     * @param publicKey Public key in DER format.
     */
    public MobileSdk setPubKey(String publicKey) throws Exception
    {
        Config.addPin(publicKey);
        return this;
    }

    /**
     * Deprecated; has no effect.
     */
    @Deprecated
    public MobileSdk setURL(String url) throws Exception
    {
        return this;
    }

    /**
     * Deprecated; has no effect.
     */
    @Deprecated
    public MobileSdk setUrlRetries(int retries)
    {
        return this;
    }

    /**
     * Sets the URL of protected resources for this SDK.
     * @param url URL of the protected resources
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setTargetURL(String url) throws Exception
    {
        SdkLog.i(TAG, "setTargetURL (" + (url != null ? url : "null") + ")");
        Config.setTargetUrl(url);
        return this;
    }

    /**
     * Sets custom IDs of the customers of protected resources.
     * @param login String with the ID of the customer.
     * @return This {@link MobileSdk} object.
     * @throws c0 Exception thrown if the login is null
     */
    public MobileSdk setLogin(String login) throws Exception
    {
        // The null check comes first, because the log line reads login.length().
        if (login == null)
            throw new c0("login is not specified");
        SdkLog.i(TAG, "setLogin (length " + login.length() + ")");
        attributes.setLogin(login);
        return this;
    }

    /**
     * Sets custom ID of the customer of protected resource.
     * @param customer_id String with the ID of the customer.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setCustomerId(String customer_id)
    {
        SdkLog.i(TAG, "setCustomerId (" + (customer_id != null ? customer_id : "null") + ")");
        Config.setCustomerId(customer_id);
        return this;
    }

    /**
     * Set the "gib-a-xxxx" customer ID
     * @param customerId the customer ID
     * @return MobileSdk object
     * @deprecated use setCustomerId(String) method instead
     */
    @Deprecated
    public MobileSdk setCustomerId(int customerId)
    {
        SdkLog.i(TAG, "setCustomerId (gib-a-" + customerId + ")");
        // For example, 42 is stored as "gib-a-42".
        Config.setCustomerId("gib-a-" + customerId);
        return this;
    }

    /**
     * Sets custom ID of the session.
     * @param sessionId String with ID of the session.
     * @return This {@link MobileSdk} object.
     * @throws Exception Exception thrown if session ID is null.
     */
    public MobileSdk setSessionId(String sessionId) throws Exception
    {
        // The null check comes first, because the log line reads sessionId.length().
        if (sessionId == null)
            throw new c0("sessionId is unspecified");
        SdkLog.i(TAG, "setSessionId (length " + sessionId.length() + ")");
        attributes.setSessionId(sessionId);
        return this;
    }

    /**
     * Deprecated; only logs a warning.
     * @param urls List of content providers.
     * @return This {@link MobileSdk} object.
     */
    @Deprecated
    public MobileSdk setContentProvider(ArrayList<String> urls)
    {
        if (AppUtils.isDebuggable(context))
            SdkLog.w(TAG, "setContentProvider is deprecated, please remove it from code");

        return this;
    }

    /**
     * Turns the collection and sending of the captured events on.
     * @return This {@link MobileSdk} object.
     * @throws c0 Exception thrown if customer id or target URL is not specified.
     */
    public MobileSdk run() throws Exception
    {
        // This does nothing outside the main process or on a second call. The customer ID and
        // target URL are checked before any callbacks are registered, so a thrown c0 leaves no
        // state behind.
        if (mainProcess && !run) {
            if (Config.getCustomerId() == null) {
                throw new c0("Customer id is not specified");
            }
            if (Config.getTargetUrl() == null) {
                throw new c0("Target URL is not specified");
            }

            Application app = (Application) context.getApplicationContext();
            // The handler is created once. The first activity captured in init is handed to it and
            // cleared, and it also allows starting immediately.
            if (handler == null) {
                handler = new ActivityHandler();
                if (firstActivity != null) {
                    startSdkAllowed = true;
                    handler.setActivity(firstActivity);
                    firstActivity = null;
                }

                Config.setActivityHandler(handler);
                app.registerActivityLifecycleCallbacks(handler);
            }

            SdkLog.run(context);

            runIfAllowed();
            // run becomes true even when binding was deferred. The capability and cookie calls
            // still need srv to be non-null.
            run = true;
        }
        return this;
    }

    /**
     * Records the user's action in the application.
     * @param custom_event String with the name of the event
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setCustomEvent(String custom_event)
    {
        SdkLog.i(TAG, "setCustomEvent(" + custom_event + ")");
        attributes.addCustomEvent(custom_event);
        return this;
    }

    public MobileSdk setMaxPackagesPerCert(int maxCount)
    {
        Config.setMaxPackagesPerCert(maxCount);
        return this;
    }

    /**
     * Deprecated; only logs a warning.
     * @param logLevel The level of logging.
     * @return This {@link MobileSdk} object.
     */
    @Deprecated
    public MobileSdk setLogLevel(int logLevel)
    {
        if (AppUtils.isDebuggable(context))
            SdkLog.w(TAG, "setLogLevel is depricated, please remove it from code");
        return this;
    }

    /**
     * Sets GlobalID URL
     * @param url String with the URL
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setGlobalIdURL(String url) throws Exception
    {
        // new URL throws on a malformed string, so nothing is stored in that case.
        Config.setGlobalIdUrl(new URL(url));
        SdkLog.i(TAG, "setGlobalIdURL(" + url + ")");
        return this;
    }

    /**
     * Specifies the URL logs are sent to.
     * @param logUrl String with URL.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setLogURL(String logUrl)
    {
        SdkLog.i(TAG, "setLogURL(" + logUrl + ")");
        Config.setLogUrl(logUrl);
        return this;
    }

    /**
     * Specifies the session listener for notification on the start and end of the SDK session.
     * @param listener SessionListener object.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setSessionListener(SessionListener listener)
    {
        Config.setSessionListener(listener);
        return this;
    }

    /**
     * Specifies the session listener for notification on the start and end of the SDK session.
     * @param listener SessionListener object.
     * @param handler Handler to inform the session listener on session state change.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setSessionListener(SessionListener listener, Handler handler)
    {
        Config.setSessionListener(listener, handler);
        return this;
    }

    /**
     * Adds custom header, or overrides the standard headers: HEADER_USER_AGENT, etc.
     * Null keys are ignored.
     * @param key Header name.
     * @param value Header value.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setHeader(String key, String value)
    {
        if (key != null)
            Config.setHeader(key, value);
        return this;
    }

    /**
     * Sets the keep-alive timeout.
     * @param waitSeconds The timeout in seconds.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setKeepAliveTimeout(int waitSeconds)
    {
        // Converts seconds to milliseconds, so 30 becomes 30000.
        Config.setKeepAliveMillis(waitSeconds * 1000); // to millis
        return this;
    }

    /**
     * Sets the format of the sensitive content captured.
     * @param field String with the name of the field, i.e. "IMEI"
     * @param format The format of the captured data:
     *               {@link #FORMAT_CLEAR_TEXT},
     *               {@link #FORMAT_HASHED},
     *               {@link #FORMAT_SEND_ONCE},
     *               {@link #FORMAT_ENCRYPTED}
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk setFormat(String field, int format)
    {
        // The Android ID always keeps the clear-text bit. FORMAT_HASHED (2) becomes 3, and
        // FORMAT_DISABLED becomes 1.
        if (PARAM_ANDROID_ID.equals(field)) {
            if (format != FORMAT_DISABLED) {
                format |= FORMAT_CLEAR_TEXT;
            } else {
                // Ignore disabled format for android id..
                format = FORMAT_CLEAR_TEXT;
            }
        }
        Config.setFormat(field, format);

        return this;
    }

    /**
     * Application WebView to gather navigation and JavaScript API calls data from.
     * @param appWebView The {@link WebView} object that is used in the application.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk initAppWebView(WebView appWebView) {
        // Passing null clears the stored WebView without touching any interface already added.
        if (appWebView != null) {
            SdkLog.v(TAG, "Application WebView specified");

            if (handler != null) {
                // Pass the activity of the WebView's context to the handler.
                handler.setActivity(AppUtils.activityOf(appWebView.getContext()));
            }

            // One interface instance is shared by every WebView passed in, and it is exposed to
            // script as "AndroidSdk".
            if (jsIface == null) {
                jsIface = new JavascriptInterface();
            }
            appWebView.addJavascriptInterface(jsIface, "AndroidSdk");

            Config.setWebView(appWebView);
            Events.bus.post(2, appWebView);
        } else {
            Config.setWebView(null);
        }
        return this;
    }

    /**
     * Disables the logs collection and sending process.
     * @return This {@link MobileSdk} object.
     */
    public MobileSdk stop()
    {
        // Calling stop twice is harmless. The handler is unregistered and the service is stopped
        // only if present or running.
        synchronized (this) {
            if (handler != null) {
                Application app = (Application) context.getApplicationContext();
                // The handler is detached from Config before the lifecycle callbacks are unregistered.
                Config.setActivityHandler(null);
                app.unregisterActivityLifecycleCallbacks(handler);
                handler = null;
            }
            if (run) {
                stopService();
                run = false;
            }
            SdkLog.v(TAG, "Stopped");
            SdkLog.stopped();
        }
        return this;
    }


    /*********************************** Constants, Capability class, declarations. *************************************/

    public enum Capability
    {
        CellsCollectionCapability,
        AccessPointsCollectionCapability,
        LocationCapability,
        GlobalIdentificationCapability,
        CloudIdentificationCapability,
        ActivityCollectionCapability,
        MotionCollectionCapability,
        PackageCollectionCapability
    }

    /**
     * WebViewClient that reports navigation of the application WebView.
     */
    public static class WebViewClient extends android.webkit.WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            SdkLog.v(TAG, "App WebView navigated to: " + url);
            // Every page start repeats the same code-2 event that initAppWebView sends.
            Events.bus.post(2, view);
        }
    }

    /**
     * Backup agent that backs up the SDK's files.
     */
    public static class BackupAgentHelper extends android.app.backup.BackupAgentHelper
    {
        @Override
        public void onCreate()
        {
            super.onCreate();
            addHelper("com.lormero.sdk.backup", new FileBackupHelper(this, SdkFiles.all()));
        }
    }

    /**
     * Accessibility delegate that forwards accessibility events to the SDK.
     */
    public static class AccessibilityDelegate extends View.AccessibilityDelegate
    {
        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event)
        {
            // This is a no-op until run() has installed a handler.
            ActivityHandler activityHandler = Config.getActivityHandler();
            if (activityHandler != null) {
                ActivityHandler.EventReceiver eventReceiver = activityHandler.getEventReceiver();
                if (eventReceiver != null) {
                    eventReceiver.add(UiEvent.of(host, child, event));
                }
            }
            // Forwarding to the SDK never vetoes the event. The platform's own decision is
            // returned.
            return super.onRequestSendAccessibilityEvent(host, child, event);
        }
    }

    // Constants with format of sensitive data.
    public static final int FORMAT_DISABLED = -1;
    /**
     * Formats are bit flags combined with |, for example HASHED | CLEAR_TEXT = 3. DISABLED (-1) is
     * not a flag and sets every bit.
     */
    public static final int FORMAT_CLEAR_TEXT = 1;
    public static final int FORMAT_HASHED = 2;
    public static final int FORMAT_SEND_ONCE = 8;
    public static final int FORMAT_ENCRYPTED = 4;

    // Proxy attributes.
    static final String PARAM_PROXY_HOST = "Host";
    static final String PARAM_PROXY_PORT = "Port";
    static final String PARAM_PROXY_BYPASS = "Bypass";

    // Common attributes.
    final static String PARAM_ANDROID_SDK_INT = "AndroidSDK";
    final static String PARAM_ANDROID_RELEASE = "AndroidRelease";
    public final static String PARAM_SDK_VERSION = "SDKVersion";
    public final static String PARAM_APP_VERSION = "AppVersion";
    public final static String PARAM_DATA_ENABLED = "DataEnabled";
    protected final static String PARAM_WEB_VIEW_USER_AGENT = "UserAgentWV";
    protected final static String PARAM_CALL_FORWARDING = "CallForwarding";
    protected final static String PARAM_CUSTOM_ATTR = "CustomAttr";
    protected final static String PARAM_CUSTOM_EVENTS = "CustomEvents";

    // Content attributes with sensitive data.
    public final static String PARAM_ANDROID_ID = "AndroidID";
    public final static String PARAM_IMSI1 = "IMSI1";
    public final static String PARAM_IMSI2 = "IMSI2";
    public final static String PARAM_SUBSCRIBER_ID = "SubscriberID";
    public final static String PARAM_IMEI = "IMEI";
    public final static String PARAM_SIM1_SERIAL_NUMBER = "SIM1SerialNumber";
    public final static String PARAM_MOBILE_EQUIP_ID = "MobileEquipID";
    public final static String PARAM_SIM_SERIAL_NUMBER = "SIMSerialNumber";
    public final static String PARAM_SERIAL = "Serial";
    public final static String PARAM_SUBSCRIPTION_ID = "SubscriptionID";

    // System parameters.
    public static final String PARAM_BOOT_COUNT = "BootCount";
    public static final String PARAM_ACCELEROMETER_VENDOR = "AccelerometerVendor";
    public static final String PARAM_ACCELEROMETER_NAME = "AccelerometerName";
    public static final String PARAM_REALTIME_ELAPSED_NANOS = "RealtimeElapsedNanos";
    public static final String PARAM_UPTIME_MILLIS = "UptimeMillis";
    public static final String PARAM_TIMESTAMP_MILLIS = "TimestampMillis";
    public static final String PARAM_OLD_ANDROID_ID = "OldAndroidID";

    // System attributes.
    final static String PARAM_DEBUGGER_CONNECTED = "DebuggerConnected";
    final static String PARAM_VERIFY_APPS_ENABLED = "VerifyAppsEnabled";
    final static String PARAM_SELINUX_STATE = "SELinuxState";
    final static String PARAM_DEVICE_ENCRYPTED = "DeviceEncrypted";
    final static String PARAM_DEVELOPER_MODE_ENABLED = "DeveloperModeEnabled";
    final static String PARAM_NON_MARKET_APPS_ENABLED = "NonMarketAppsEnabled";
    final static String PARAM_IS_DEVICE_SECURED = "IsDeviceSecured";
    final static String PARAM_VPN_ACTIVE = "VPNActive";
    final static String PARAM_GOOGLE_SERVICE_FRAMEWORK_ID = "GoogleServiceFrameworkID";

    // Phone, SIM and network attributes.
    final static String PARAM_AUDIO_MODE = "AudioMode";
    public final static String PARAM_PHONE_ID = "PhoneID";
    final static String PARAM_CALL_ACTIVE = "CallActive";

    public final static String PARAM_PHONE_TYPE = "PhoneType";
    public final static String PARAM_HAS_ICC_CARD = "HasICCCard";
    public final static String PARAM_IN_ROAMING = "InRoaming";
    public final static String PARAM_SIM_EMBEDDED = "SIMEmbedded";
    public final static String PARAM_SIM_COUNTRY = "SIMCountry";
    public final static String PARAM_SIM_TAC = "TypeAllocationCode";
    public final static String PARAM_WIFI_BSSID = "WifiBssid";
    public final static String PARAM_WIFI_SSID = "WifiSsid";
    public final static String PARAM_WIFI_MAC_ADDRESS = "WifiMacAddress";
    public final static String PARAM_WIFI_CAPABILITIES = "WifiCapabilities";
    public final static String PARAM_NETWORK_COUNTRY = "NetworkCounty";
    public final static String PARAM_NETWORK_OPERATOR_ID = "NetworkOperatorID";
    public final static String PARAM_NETWORK_OPERATOR_NAME = "NetworkOperatorName";
    public final static String PARAM_SIM_STATE = "SIMState";
    public final static String PARAM_SIM_OPERATOR_ID = "SIMOperatorID";
    public final static String PARAM_SIM_OPERATOR_NAME = "SIMOperatorName";

    public final static String PARAM_DEVICE_SOFT_VERSION = "DeviceSoftVersion";
    public final static String PARAM_DEFAULT_SMS_APP = "DefaultSMSApp";
    public final static String PARAM_FILES_EXISTS = "FilesExists";

    public static final String PARAM_MMS_USER_AGENT = "MMSUserAgent";
    public static final String PARAM_MMS_USER_AGENT_URL = "MMSUserAgentURL";

    protected final static String PARAM_DISPLAY_DENSITY = "DisplayDensity";
    protected final static String PARAM_DISPLAY_DENSITY_DPI = "DisplayDensityDpi";
    protected final static String PARAM_DISPLAY_XDPI = "DisplayXDPI";
    protected final static String PARAM_DISPLAY_YDPI = "DisplayYDPI";
    protected final static String PARAM_DISPLAY_WIDTH = "DisplayWidth";
    protected final static String PARAM_DISPLAY_HEIGHT = "DisplayHeight";
    public static final String PARAM_ABI = "ABIs";
    public static final String PARAM_SHARED_IDS = "SharedIds";
    public static final String PARAM_CORE_COUNT = "CoreCount";
    public static final String PARAM_CPU_IMPLEMENTERS = "CPUImplementers";
    public static final String PARAM_CPU_MODELS = "CPUModels";
    public static final String PARAM_CPU_FREQUENCY = "Frequency";
    public static final String PARAM_GROUP_ID_LEVEL = "GroupIDLevel";

    public static final String PARAM_PHONE_BOARD = "PhoneBoard";
    public static final String PARAM_PHONE_BOOTLOADER = "PhoneBootloader";
    public static final String PARAM_PHONE_BRAND = "PhoneBrand";
    public static final String PARAM_PHONE_DEVICE = "PhoneDevice";
    public static final String PARAM_PHONE_DISPLAY = "PhoneDisplay";
    public static final String PARAM_PHONE_FINGERPRINT = "PhoneFingerprint";
    public static final String PARAM_PHONE_HARDWARE = "PhoneHardware";
    public static final String PARAM_PHONE_HOST = "PhoneHost";
    public static final String PARAM_PHONE_MANUFACTURER_MODEL = "PhoneManufacturerModel";
    public static final String PARAM_PHONE_PRODUCT = "PhoneProduct";
    public static final String PARAM_PHONE_RADIO = "PhoneRadio";
    public static final String PARAM_PHONE_SERIAL = "PhoneSerial";
}
