package com.lormero.sdk;

/**
 * Receives every log line of the SDK.
 */
public interface GIBLogsHandler
{
    /**
     * @param level One of the {@link MobileSdk} LEVEL_ values.
     */
    void onLog(int level, String tag, String message);
}
