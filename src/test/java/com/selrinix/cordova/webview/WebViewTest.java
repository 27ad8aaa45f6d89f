/*
 * Tests the WebView Cordova plugin under Robolectric by loading it through a real PluginManager
 * whose CordovaWebView is a Mockito mock. Each call's PluginResult is read by capturing what the
 * plugin passes to the mock's sendPluginResult. The tests read and seed the plugin's
 * SharedPreferences directly to check what it stores.
 */
package com.selrinix.cordova.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
    private AppCompatActivity activity;
    private CordovaWebView webView;
    private PluginManager plugins;
    private SharedPreferences preferences;
    /**
     * Gives each exec call its own callback ID, starting at "WebView1", so that verify matches
     * only that call's result; JUnit makes a new instance per test, so the count restarts at 0.
     */
    private int calls = 0;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        webView = mock(CordovaWebView.class);
        // Hands the plugin a real View tied to the activity rather than the mock's default null.
        when(webView.getView()).thenReturn(new View(activity));
        // Registers the plugin under service "WebView" with onload set to true; init() then sets
        // up the registered entries.
        plugins = new PluginManager(webView, new CordovaInterfaceImpl(activity),
                Collections.singletonList(new PluginEntry("WebView", "com.selrinix.cordova.webview.WebView", true)));
        plugins.init();
        // Opens the preferences file named by WebView.PREFERENCES_KEY, so tests can seed values
        // before a call and check them afterwards.
        preferences = activity.getSharedPreferences(WebView.PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private PluginResult exec(String action, String args)
    {
        String callbackId = "WebView" + (++calls);
        plugins.exec("WebView", action, callbackId, args);
        ArgumentCaptor<PluginResult> result = ArgumentCaptor.forClass(PluginResult.class);
        // Waits up to 5 seconds for a result, since the plugin may answer from another thread;
        // eq(callbackId) ties the captured result to this call only.
        verify(webView, timeout(5000)).sendPluginResult(result.capture(), eq(callbackId));
        return result.getValue();
    }

    @Test
    public void modifyHostnameStoresSchemeHostnameAndDataAndRestartsTheActivity() throws Exception
    {
        // Calls PluginManager directly instead of exec, so the test waits for the activity restart
        // rather than for a plugin result.
        plugins.exec("WebView", "modifyHostname", "WebView0", "[\"https://example.org\",\"token-1\"]");
        long end = System.nanoTime() + 5_000_000_000L;
        // Polls every 20 ms until the activity is finishing and a new activity start is queued,
        // failing once 5 seconds have passed.
        while (!activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() == null) {
            assertTrue("no restart", System.nanoTime() < end);
            Thread.sleep(20);
        }
        assertEquals("https", preferences.getString(WebView.SCHEME_KEY, null));
        assertEquals("example.org", preferences.getString(WebView.HOSTNAME_KEY, null));
        assertEquals("token-1", preferences.getString(WebView.DATA_KEY, null));
        // The earlier peek left the intent queued; getNextStartedActivity takes it and checks that
        // the relaunch targets the same activity class.
        assertEquals(AppCompatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modifyHostnameWithoutSchemeOrArgumentsFailsAndKeepsTheStoredValues()
    {
        // Seeds a hostname so the test can show that a rejected call leaves it unchanged; commit
        // writes synchronously before exec runs.
        preferences.edit().putString(WebView.HOSTNAME_KEY, "kept.example").commit();
        PluginResult result = exec("modifyHostname", "[\"example.org\",\"token-2\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("kept.example", preferences.getString(WebView.HOSTNAME_KEY, null));
        // The "" default passes only if no data was stored or the stored data is empty.
        assertEquals("", preferences.getString(WebView.DATA_KEY, ""));
        // An empty argument array is rejected as well.
        assertEquals(PluginResult.Status.ERROR.ordinal(), exec("modifyHostname", "[]").getStatus());
    }

    @Test
    public void getModifyHostnameDataGivesTheDataOnce()
    {
        preferences.edit().putString(WebView.DATA_KEY, "token-3").commit();
        PluginResult first = exec("getModifyHostnameData", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), first.getStatus());
        assertEquals("token-3", first.getStrMessage());
        // The second read gives an empty string, showing that the first read cleared the stored
        // data.
        assertEquals("", exec("getModifyHostnameData", "[]").getStrMessage());
    }

    @Test
    public void anyOtherActionIsNotDefined()
    {
        PluginResult result = exec("reload", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("ACTION not defined", result.getStrMessage());
    }
}
