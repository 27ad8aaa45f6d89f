package com.lormero.sdk;

/**
 * Object with callable JavaScript interface methods for attaching to app WebView.
 */
class JavascriptInterface {

    /**
     * Without this annotation, the method would not be callable from page script on API 17 and
     * later.
     */
    @android.webkit.JavascriptInterface
    public void send() {
        // The call takes no arguments, so page script passes no data.
        Events.bus.post(3, null);
    }

}
