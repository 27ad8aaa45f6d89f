package com.lormero.sdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The package collection module: the installed packages grouped by the SHA-256 of their signing
 * certificate.
 */
class PackageModule
{
    /**
     * The module's data for a capability: for PackageCollectionCapability the groups, at most
     * Config.maxPackagesPerCert names a certificate; for GlobalIdentificationCapability the
     * certificate digests alone.
     */
    Object collect(MobileSdk.Capability capability) throws Exception
    {
        // TreeMap sorts the digests, so the groups come in the same order at every send.
        Map<String, JSONArray> groups = new TreeMap<>();
        PackageManager pm = Config.context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_SIGNING_CERTIFICATES)) {
            // Packages without signing info are left out.
            if (info.signingInfo == null) {
                continue;
            }
            // A package with several signers appears under each of their digests.
            for (Signature signature : info.signingInfo.getApkContentsSigners()) {
                JSONArray names = groups.computeIfAbsent(MobileSdkService.sha256(signature.toByteArray()),
                        digest -> new JSONArray());
                // The cap limits only the names: the digest is still listed, with an empty array
                // when the cap is zero or below.
                if (names.length() < Config.maxPackagesPerCert) {
                    names.put(info.packageName);
                }
            }
        }
        if (capability == MobileSdk.Capability.GlobalIdentificationCapability) {
            // Only the sorted digests, without package names.
            return new JSONArray(groups.keySet());
        }
        return new JSONObject(groups);
    }
}
