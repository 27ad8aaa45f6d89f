/*
 * Creates one PackageModule and registers that same instance with Config under both the package
 * collection and the global identification capabilities.
 */
package com.lormero.sdk;

/**
 * Registers the package collection module for its capabilities.
 */

public class PackageCollectionModule
{

    private static final String TAG = "PackageCollectionModule";

    public static void init()
    {
        SdkLog.v(TAG, "init()");
        PackageModule module = new PackageModule();
        Config.setModule(MobileSdk.Capability.PackageCollectionCapability, module);
        Config.setModule(MobileSdk.Capability.GlobalIdentificationCapability, module);
    }
}
