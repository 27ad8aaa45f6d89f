package com.lormero.sdk;

/**
 * Told when the SDK session starts and ends.
 */
public interface SessionListener
{
    /**
     * The backend answered the first send of this run.
     */
    void onSessionStarted();

    /**
     * The SDK service was stopped.
     */
    void onSessionEnded();
}
