/*
 * Robolectric tests that drive the SDK end to end through its public MobileSdk calls against a
 * local HTTP backend from stubs.Backend, reading each request it records from a queue. setUp
 * resets the SDK's static state and wires a real MobileSdkService into the shadow application, so
 * binding hands over that service's binder. tearDown stops the SDK and destroys the service. Most
 * tests call start, take requests in order with request() and parse them with body(). await polls
 * a condition while idling the main looper, so callbacks posted there can run.
 */
package com.lormero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class MobileSdkTest
{
    /**
     * One backend serves every test, so setUp clears its recorded requests.
     */
    private static HttpServer backend;
    private static String base;
    private Application app;
    private ServiceController<MobileSdkService> service;
    private MobileSdk sdk;

    @BeforeClass
    public static void startBackend() throws Exception
    {
        // The port is read back from the server's address rather than fixed.
        backend = Backend.start(0, null, null);
        base = "http://127.0.0.1:" + backend.getAddress().getPort();
    }

    @AfterClass
    public static void stopBackend()
    {
        backend.stop(0);
    }

    @Before
    public void setUp()
    {
        // The SDK's static state outlives a test in Robolectric's sandbox.
        ReflectionHelpers.setStaticField(MobileSdk.class, "sdk", null);
        Config.customerId = null;
        Config.targetUrl = null;
        Config.logUrl = null;
        Config.globalIdUrl = null;
        Config.formats.clear();
        Config.modules.clear();
        // Capabilities are added back because a test may have disabled one in the shared final
        // set.
        Config.capabilities.addAll(EnumSet.allOf(MobileSdk.Capability.class));
        // Back to the one-minute default, so within a test only the first timed send happens
        // unless the test sets its own timeout.
        Config.keepAliveMillis = 60000;
        // Requests left from an earlier test would otherwise be read as this test's.
        Backend.requests.clear();
        app = RuntimeEnvironment.getApplication();
        // Built by Robolectric rather than by the platform, so the test holds the same instance
        // that the SDK binds to.
        service = Robolectric.buildService(MobileSdkService.class).create();
        // Android's part: binding the service hands over its binder; unbinding tells nothing.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MobileSdkService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown()
    {
        if (sdk != null) {
            // destroy runs onDestroy, which stops the executor, so no send from this test reaches
            // the next test's queue.
            sdk.stop();
        }
        service.destroy();
    }

    /** Runs the SDK as an app does, after its own settings. */
    private MobileSdk start(MobileSdk initialized) throws Exception
    {
        // run needs both values, as runSendsToTheTargetAndNeedsCustomerIdAndTarget checks.
        sdk = initialized.setCustomerId("customer-1").setTargetURL(base + "/target");
        sdk.run();
        // Idling the main looper runs what run posted there, such as the service connection
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    /** The next request that the backend took, as it printed it. */
    private static String request() throws Exception
    {
        // Waits up to 10 s for the next recorded request; after that, the null result fails the
        // test with a message instead of hanging.
        String request = Backend.requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the backend", request);
        return request;
    }

    private static JSONObject body(String request) throws Exception
    {
        // The recorded line carries the JSON after " body="; that marker is 6 characters long, so
        // the substring starts at the JSON.
        return new JSONObject(request.substring(request.indexOf(" body=") + 6));
    }

    private static void await(Callable<Boolean> condition) throws Exception
    {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Rechecks every 50 ms for up to 10 s, idling the main looper each round; a timeout fails
        // through assertTrue.
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** What page script's AndroidSdk.send() does: a send at once. */
    private static void sendNow()
    {
        new JavascriptInterface().send();
    }

    private void installSignedPackages(String... names)
    {
        for (String name : names) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.signingInfo = new SigningInfo();
            // Every package gets the same signature, so all of them fall into one certificate
            // group, keyed by SHA256_0102 in the assertions.
            shadowOf(info.signingInfo).setSignatures(new Signature[] { new Signature("0102") });
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Expected hex digests, compared with payload values exactly as the SDK computes them.
     */
    private static final String SHA256_15 = "e629fa6598d732768f7c726b4b621285f9c3b85303900aa912017db7617d8bdb";
    private static final String SHA256_0102 = "a12871fee210fb8619291eaea194581cbd2531e4b23759d225f6806923f63222";
    private static final String SHA256_SECOND_ID = "9853dace065d1c93978d67acb3749910f1d878682706d9ab49e79cc4c88b75ee";

    @Test
    public void initKeepsOneSdkWithDefaultFormatsAndTheFirstAndroidId() throws Exception
    {
        // The first init stores the ID read now; the ID set afterwards must not replace the stored
        // one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
        MobileSdk first = MobileSdk.init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "second-id");
        // A second init returns the same instance.
        assertSame(first, MobileSdk.init(app));
        // setUp cleared all formats, so this value shows that init sets a default format for
        // PARAM_IMEI.
        assertEquals(MobileSdk.FORMAT_HASHED, Config.getFormat(MobileSdk.PARAM_IMEI));
        start(MobileSdk.init(app));
        JSONObject body = body(request());
        // The current ID goes both in clear text and hashed under the Hash name, while
        // OldAndroidID keeps the first ID.
        assertEquals("second-id", body.getString(MobileSdk.PARAM_ANDROID_ID));
        assertEquals(SHA256_SECOND_ID, body.getString(MobileSdk.PARAM_ANDROID_ID + "Hash"));
        assertEquals("first-id", body.getString(MobileSdk.PARAM_OLD_ANDROID_ID));
    }

    @Test
    public void runSendsToTheTargetAndNeedsCustomerIdAndTarget() throws Exception
    {
        MobileSdk sdk = MobileSdk.init(app);
        // run throws c0 without a customer ID, and again with a customer ID but no target URL.
        assertThrows(c0.class, sdk::run);
        sdk.setCustomerId("customer-1");
        assertThrows(c0.class, sdk::run);
        // init returns the same SDK, and start supplies the target, so this run succeeds.
        start(MobileSdk.init(app));
        String request = request();
        assertTrue(request, request.startsWith("POST /target "));
        assertEquals("customer-1", body(request).getString("CustomerID"));
        assertEquals(35, body(request).getInt(MobileSdk.PARAM_ANDROID_SDK_INT));
    }

    @Test
    public void getCookiesGivesTheBackendsCookiesWhileRunning() throws Exception
    {
        // Before run, getCookies returns null rather than an empty map.
        assertNull(MobileSdk.init(app).getCookies());
        MobileSdk sdk = start(MobileSdk.init(app));
        // The backend prints the session it handed out as session=value; the regex pulls that
        // token out of the line.
        String session = request().replaceAll(".* session=(\\S+) .*", "$1");
        // Cookies are stored after the response, which can be after request() has already
        // returned, so the test waits for the SID cookie.
        await(() -> session.equals(sdk.getCookies().get("SID")));
        sendNow();
        // The cookie goes back, so the backend keeps the session.
        assertTrue(request().contains(" session=" + session + " "));
    }

    @Test
    public void loginSessionIdAndCustomEventsReachThePayloadEventsOnce() throws Exception
    {
        MobileSdk sdk = start(MobileSdk.init(app));
        request();
        // Null login and session ID are rejected with c0.
        assertThrows(c0.class, () -> sdk.setLogin(null));
        assertThrows(c0.class, () -> sdk.setSessionId(null));
        // Set after the first send, so they appear only in the on-demand send that follows.
        sdk.setSessionId("session-1").setLogin("user-1").setCustomEvent("paid");
        sendNow();
        JSONObject body = body(request());
        assertEquals("user-1", body.getString("Login"));
        assertEquals("session-1", body.getString("SessionID"));
        assertEquals("paid", body.getJSONArray(MobileSdk.PARAM_CUSTOM_EVENTS).getString(0));
        // Login stays set across sends, but custom events were drained, so the second payload has
        // an empty array.
        sendNow();
        body = body(request());
        assertEquals("user-1", body.getString("Login"));
        assertEquals(0, body.getJSONArray(MobileSdk.PARAM_CUSTOM_EVENTS).length());
    }

    @Test
    public void formatsSendClearTextHashOnceOrNothing() throws Exception
    {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        // Sets four formats: hashed only, disabled, clear text once, and disabled for the Android
        // ID.
        start(MobileSdk.init(app)
                .setFormat(MobileSdk.PARAM_ANDROID_RELEASE, MobileSdk.FORMAT_HASHED)
                .setFormat(MobileSdk.PARAM_PHONE_BRAND, MobileSdk.FORMAT_DISABLED)
                .setFormat(MobileSdk.PARAM_PHONE_BOARD, MobileSdk.FORMAT_CLEAR_TEXT | MobileSdk.FORMAT_SEND_ONCE)
                .setFormat(MobileSdk.PARAM_ANDROID_ID, MobileSdk.FORMAT_DISABLED));
        JSONObject first = body(request());
        // FORMAT_HASHED alone puts the digest under the field's own name, with no Hash key.
        assertEquals(SHA256_15, first.getString(MobileSdk.PARAM_ANDROID_RELEASE));
        assertFalse(first.has(MobileSdk.PARAM_ANDROID_RELEASE + "Hash"));
        assertFalse(first.has(MobileSdk.PARAM_PHONE_BRAND));
        // Clear text with send-once appears in the first payload only; the check after sendNow
        // shows the second payload lacks it.
        assertEquals("robolectric", first.getString(MobileSdk.PARAM_PHONE_BOARD));
        // The Android ID can't be disabled: it keeps the clear text.
        assertEquals("id-1", first.getString(MobileSdk.PARAM_ANDROID_ID));
        assertFalse(first.has(MobileSdk.PARAM_ANDROID_ID + "Hash"));
        sendNow();
        assertFalse(body(request()).has(MobileSdk.PARAM_PHONE_BOARD));
    }

    @Test
    public void headersGoOnRequests() throws Exception
    {
        // HEADER_USER_AGENT set through setHeader goes out as the request's user agent header.
        start(MobileSdk.init(app).setHeader("X-App", "shop").setHeader(MobileSdk.HEADER_USER_AGENT, "ShopApp/1.0"));
        String request = request();
        // The JDK server's Headers normalise names to a single leading capital, hence X-app and
        // User-agent, and the values print in brackets.
        assertTrue(request, request.contains("X-app=[shop]"));
        assertTrue(request, request.contains("User-agent=[ShopApp/1.0]"));
    }

    @Test
    public void packageCollectionFollowsCapabilitiesAndMaxPerCert() throws Exception
    {
        installSignedPackages("com.example.one", "com.example.two");
        // Called before start, so the first send already carries the package data.
        PackageCollectionModule.init();
        // A limit of 1 keeps only one of the two package names in their shared group.
        MobileSdk sdk = start(MobileSdk.init(app).setMaxPackagesPerCert(1)
                .disableCapability(MobileSdk.Capability.GlobalIdentificationCapability));
        JSONObject body = body(request());
        assertEquals(1, body.getJSONObject("PackageCollectionCapability").getJSONArray(SHA256_0102).length());
        assertFalse(body.has("GlobalIdentificationCapability"));
        // Capability changes on the SDK reach the running service by the next send.
        sdk.enableCapability(MobileSdk.Capability.GlobalIdentificationCapability)
                .disableCapability(MobileSdk.Capability.PackageCollectionCapability);
        sendNow();
        body = body(request());
        assertEquals(SHA256_0102, body.getJSONArray("GlobalIdentificationCapability").getString(0));
        assertFalse(body.has("PackageCollectionCapability"));
    }

    @Test
    public void globalIdentificationGoesToTheGlobalIdUrl() throws Exception
    {
        installSignedPackages("com.example.one");
        PackageCollectionModule.init();
        start(MobileSdk.init(app).setGlobalIdURL(base + "/global"));
        // The global-ID request arrives first because send posts it while walking the modules,
        // before the main payload.
        String global = request();
        String target = request();
        assertTrue(global, global.startsWith("POST /global "));
        assertEquals(SHA256_0102, body(global).getJSONArray("GlobalIdentificationCapability").getString(0));
        assertFalse(body(target).has("GlobalIdentificationCapability"));
        assertTrue(body(target).has("PackageCollectionCapability"));
    }

    @Test
    public void logUrlTakesThePayload() throws Exception
    {
        start(MobileSdk.init(app).setLogURL(base + "/log"));
        assertTrue(request().startsWith("POST /log "));
    }

    @Test
    public void keepAliveTimeoutRepeatsTheSend() throws Exception
    {
        // A 1 ms keep-alive makes a second timed send follow the first almost at once; two
        // requests show the repeat.
        start(MobileSdk.init(app).setKeepAliveTimeout(1));
        request();
        request();
    }

    @Test
    public void sessionListenerHearsStartAndEndThroughItsHandler() throws Exception
    {
        List<String> heard = new CopyOnWriteArrayList<>();
        MobileSdk sdk = start(MobileSdk.init(app).setSessionListener(new SessionListener()
        {
            @Override
            public void onSessionStarted()
            {
                // Records the calling thread's name, so the test can check which looper delivered
                // the callback.
                heard.add("started on " + Looper.myLooper().getThread().getName());
            }

            @Override
            public void onSessionEnded()
            {
                heard.add("ended");
            }
        }, new Handler(Looper.getMainLooper())));
        request();
        await(() -> !heard.isEmpty());
        // The test runs on Robolectric's main looper thread, so a match shows the main-looper
        // handler delivered the callback.
        assertEquals("started on " + Thread.currentThread().getName(), heard.get(0));
        // stop and then destroy lead to onDestroy, which reports the end through the same handler;
        // await idles the looper so it runs.
        sdk.stop();
        service.destroy();
        await(() -> heard.size() == 2);
        assertEquals("ended", heard.get(1));
    }

    @Test
    public void httpsTrustsTheTrustManagerAndNeedsAPinnedKey() throws Exception
    {
        File keystore = new File(app.getFilesDir(), "backend.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "backend",
                "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, "secret".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        // The pin format that the SDK compares: Base64 of the certificate's encoded public key.
        String key = Base64.getEncoder().encodeToString(keys.getCertificate("backend").getPublicKey().getEncoded());
        HttpServer https = Backend.start(0, keystore.getPath(), "secret");
        try {
            // The trust manager accepts the backend's certificate, but the only pin matches no key
            // in the chain, so the handshake must fail.
            sdk = MobileSdk.init(app).setTrustManager((X509TrustManager) trust.getTrustManagers()[0])
                    .setPubKey(Base64.getEncoder().encodeToString("another key".getBytes()))
                    .setCustomerId("customer-1").setTargetURL("https://127.0.0.1:" + https.getAddress().getPort() + "/target");
            sdk.run();
            shadowOf(Looper.getMainLooper()).idle();
            // A failed handshake means no request is recorded and no cookie is stored.
            assertNull(Backend.requests.poll(2, TimeUnit.SECONDS));
            assertTrue(sdk.getCookies().isEmpty());
            // Replacing the pins with the certificate's own key lets the next send through.
            sdk.setPublicKeyForPinning(new HashSet<>(Collections.singleton(key)));
            sendNow();
            assertTrue(request().startsWith("POST /target "));
        }
        finally {
            https.stop(0);
        }
    }

    @Test
    public void appWebViewGivesUserAgentNavigationsAndSendsOnPageScriptsCall() throws Exception
    {
        MobileSdk sdk = start(MobileSdk.init(app));
        request();
        WebView webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        webView.getSettings().setUserAgentString("ShopWebView/2");
        sdk.initAppWebView(webView);
        webView.loadUrl("https://shop.example/cart");
        // Called directly to raise the navigation event; the loadUrl above gives the WebView the
        // current URL that the service reads.
        new MobileSdk.WebViewClient().onPageStarted(webView, "https://shop.example/cart", null);
        ((JavascriptInterface) shadowOf(webView).getJavascriptInterface("AndroidSdk")).send();
        JSONObject body = body(request());
        assertEquals("ShopWebView/2", body.getString(MobileSdk.PARAM_WEB_VIEW_USER_AGENT));
        assertEquals("https://shop.example/cart", body.getJSONArray("Navigations").getString(0));
    }

    @Test
    public void accessibilityDelegateQueuesUiEventsOfTheCurrentActivity() throws Exception
    {
        MobileSdk sdk = start(MobileSdk.init(app));
        request();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout host = new LinearLayout(activity);
        Button button = new Button(activity);
        button.setId(7);
        host.addView(button);
        MobileSdk.AccessibilityDelegate delegate = new MobileSdk.AccessibilityDelegate();
        // Calls the delegate the way the view system would for a click on the button inside host.
        delegate.onRequestSendAccessibilityEvent(host, button, AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        sendNow();
        JSONObject event = body(request()).getJSONArray("UIEvents").getJSONObject(0);
        assertEquals("TYPE_VIEW_CLICKED", event.getString("Type"));
        assertEquals(Button.class.getName(), event.getString("Class"));
        assertEquals(7, event.getInt("Id"));
        // The event carries the class of the resumed activity, which the lifecycle callbacks
        // recorded when setup resumed it.
        assertEquals(Activity.class.getName(), event.getString("Activity"));
        // With the capability off, a later event is still taken from the queue but left out of the
        // payload.
        sdk.disableCapability(MobileSdk.Capability.ActivityCollectionCapability);
        delegate.onRequestSendAccessibilityEvent(host, button, AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        sendNow();
        assertFalse(body(request()).has("UIEvents"));
    }

    @Test
    public void backupAgentBacksUpTheSdksFile() throws Exception
    {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        MobileSdk.init(app);
        MobileSdk.BackupAgentHelper agent = Robolectric.setupBackupAgent(MobileSdk.BackupAgentHelper.class);
        // Reaches into the platform BackupAgentHelper's internals to read the files its helper
        // under that key backs up.
        Map<String, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("com.lormero.sdk.backup"), "mFiles");
        // The first backed-up file holds the Android ID that init stored.
        assertEquals("id-1", new String(Files.readAllBytes(new File(app.getFilesDir(), files[0]).toPath())));
    }

    @Test
    public void stopEndsSendingAndTwiceIsHarmless() throws Exception
    {
        MobileSdk sdk = start(MobileSdk.init(app));
        request();
        sdk.stop();
        // A second stop must not throw.
        sdk.stop();
        // After stop, getCookies returns null again, as it does before run.
        assertNull(sdk.getCookies());
        // Android's part: the unbound, stopped service is destroyed.
        service.destroy();
        sendNow();
        // With the service destroyed, nothing on the bus answers a send request, so no request
        // reaches the backend.
        assertNull(Backend.requests.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void logLinesGoToLogcatAndTheHandler() throws Exception
    {
        List<String> lines = new ArrayList<>();
        MobileSdk.enableDebugLogs();
        // Setting the customer ID logs an INFO line; with debug logs on, it goes both to logcat
        // and to the handler.
        MobileSdk.init(app).setGIBLogsHandler((level, tag, message) -> lines.add(level + " " + message))
                .setCustomerId("customer-7");
        assertTrue(lines.contains(MobileSdk.LEVEL_INFO + " setCustomerId (customer-7)"));
        assertTrue(ShadowLog.getLogsForTag("MobileSdk").stream().anyMatch(log -> log.msg.equals("setCustomerId (customer-7)")));
    }

    @Test
    public void deprecatedCallsReturnTheSdkAndWarnInADebuggableApp() throws Exception
    {
        List<String> warnings = new ArrayList<>();
        MobileSdk sdk = MobileSdk.init(app).setGIBLogsHandler((level, tag, message) -> {
            if (level == MobileSdk.LEVEL_WARN) {
                warnings.add(message);
            }
        });
        // With FLAG_DEBUGGABLE cleared, the deprecated calls must log no warning.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertSame(sdk, sdk.setContentProvider(new ArrayList<>()).setLogLevel(MobileSdk.LEVEL_VERBOSE));
        assertTrue(warnings.isEmpty());
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertSame(sdk, sdk.setURL("https://old.example").setUrlRetries(3).setContentProvider(new ArrayList<>())
                .setLogLevel(MobileSdk.LEVEL_VERBOSE));
        // Once the app is debuggable, exactly two warnings are expected from these four calls.
        assertEquals(2, warnings.size());
    }
}
