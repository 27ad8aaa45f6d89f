/*
 * Cordova plugin that lets JavaScript save a scheme, a hostname and a data string in the app's
 * private preferences, then relaunch the current activity. A later call reads the data string back
 * once. execute hands each of the two actions to Cordova's thread pool, so results reach
 * JavaScript through the CallbackContext after execute has already returned. getModifyHostnameData
 * takes the data key out of the store, returning it and then removing it.
 */
package com.selrinix.cordova.webview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

public class WebView extends CordovaPlugin {
  
  protected static final String LOG_TAG = "WebView Plugin";
  
  public static final String HOST_SEPARATOR = "://";
  public static final String SCHEME_HOST_REGEX = "^(https?)://.+";
  
  public static final String SCHEME_KEY = "scheme";
  public static final String HOSTNAME_KEY = "hostname";
  
  public static final String DATA_KEY = "hostnamedata";
  public static final String PREFERENCES_KEY = "WebViewPlugin";
  
  public static final String ACTION_MODIFY_HOSTNAME = "modifyHostname";
  public static final String ACTION_GET_MODIFY_HOSTNAME_DATA = "getModifyHostnameData";
  
  private String STR_ACTION_NOT_DEFINED = "ACTION not defined";
  private String STR_ERROR_IN_PARAMS = "ERROR in params: ";
  private String STR_ERROR = "Error: ";
  
  public WebView() {}
  
  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView myWebView) {
    super.initialize(cordova, myWebView);
    
    View view = myWebView.getView();
    
    view.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
  }
  
  @Override
  public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) {
    try {
      if (ACTION_MODIFY_HOSTNAME.equals(action)) {
        cordova.getThreadPool().execute(new Runnable() {
          @Override
          public void run() {
            modifyHostname(args, callbackContext);
          }
        });
      } else if (ACTION_GET_MODIFY_HOSTNAME_DATA.equals(action)) {
        cordova.getThreadPool().execute(new Runnable() {
          @Override
          public void run() {
            getModifyHostnameData(callbackContext);
          }
        });
      } else {
        callbackContext.error(STR_ACTION_NOT_DEFINED);
      }
      // Unknown actions also return true, because their error was already sent through the
      // callback. False is returned only when dispatching throws.
      return true;
    } catch (Exception ex) {
      Log.d(LOG_TAG, STR_ERROR + ex.getMessage());
      callbackContext.error(STR_ERROR_IN_PARAMS + ex.getMessage());
      return false;
    }
  }
  
  public void modifyHostname(CordovaArgs args, CallbackContext callbackContext) {
    try {
      // CordovaArgs.getString throws JSONException when an index is missing, which the catch below
      // reports as a parameter error.
      String hostname = args.getString(0);
      String data = args.getString(1);
      // matches() requires the whole string to fit the pattern, not just a prefix.
      if (!Pattern.compile(SCHEME_HOST_REGEX).matcher(hostname).matches()) {
        callbackContext.error("You must add Scheme and Hostname, as: https://yourdomain.com");
        Log.d(LOG_TAG, STR_ERROR + "You must add Scheme and Hostname, as: https://yourdomain.com");
        return;
      }
      String[] schemeHostname = hostname.split(HOST_SEPARATOR);
      SharedPreferences sharedPreferences = cordova.getContext().getSharedPreferences(PREFERENCES_KEY,
          android.content.Context.MODE_PRIVATE);
      sharedPreferences.edit().putString(SCHEME_KEY, schemeHostname[0]).apply();
      sharedPreferences.edit().putString(HOSTNAME_KEY, schemeHostname[1]).apply();
      sharedPreferences.edit().putString(DATA_KEY, data).apply();
      // The intent targets the current activity's own class, so finishing and starting it
      // relaunches the same screen.
      Intent i = new Intent(cordova.getActivity().getApplicationContext(), cordova.getActivity().getClass());
      cordova.getActivity().finish();
      cordova.getActivity().startActivity(i);
    } catch (JSONException e) {
      Log.d(LOG_TAG, STR_ERROR + e.getMessage());
      callbackContext.error(STR_ERROR_IN_PARAMS + e.getMessage());
    }
  }
  
  public void getModifyHostnameData(CallbackContext callbackContext) {
    SharedPreferences sharedPreferences = cordova.getContext().getSharedPreferences(PREFERENCES_KEY,
        android.content.Context.MODE_PRIVATE);
    // Returns "" when nothing is stored. The key is then removed, so a second call also yields "".
    callbackContext.success(sharedPreferences.getString(DATA_KEY, ""));
    sharedPreferences.edit().remove(DATA_KEY).apply();
  }
  
}
