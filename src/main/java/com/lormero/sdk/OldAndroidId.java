/*
 * Returns the Android ID first read on this install, kept in a file in the app's files directory,
 * so later calls return that value even after the system ID changes. The method is synchronized on
 * the class, so two first calls cannot both write the file.
 */
package com.lormero.sdk;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the first Android ID seen by the SDK, which is sent as OldAndroidID.
 */
class OldAndroidId
{
    private static final String TAG = "OldAndroidId";

    static synchronized String get(Context context)
    {
        File file = new File(context.getFilesDir(), SdkFiles.ID_FILE);
        try {
            if (file.exists()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(id.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A null system ID is returned without writing anything, so a later call tries again.
            return id;
        }
        catch (Exception e) {
            SdkLog.e(TAG, "failed to keep the Android ID", e);
            return null;
        }
    }
}
