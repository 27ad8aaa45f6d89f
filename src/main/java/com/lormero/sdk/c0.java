package com.lormero.sdk;

/**
 * Thrown when the SDK is called without a value that it needs.
 */
public class c0 extends Exception
{
    /**
     * The constructor is package-private, so only the SDK throws this exception.
     */
    c0(String message)
    {
        super(message);
    }
}
