package com.lormero.sdk;

/**
 * The SDK's own files in the app's files dir.
 */
class o
{
    static final String ID_FILE = "com.lormero.sdk.id";

    static String[] c()
    {
        return new String[] { ID_FILE };
    }
}
