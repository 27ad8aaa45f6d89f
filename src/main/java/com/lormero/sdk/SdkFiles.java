package com.lormero.sdk;

/**
 * The SDK's own files in the app's files dir.
 */
class SdkFiles
{
    static final String ID_FILE = "com.lormero.sdk.id";

    static String[] all()
    {
        // A fresh array each call, so a caller may change it. Every file the SDK writes belongs in
        // it.
        return new String[] { ID_FILE };
    }
}
