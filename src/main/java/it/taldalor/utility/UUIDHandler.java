/*
 * Caches the device id in a static field. The first getDeviceId call in a process loads the id
 * from preferences, or creates and stores it. getCntrlcd hashes whatever is cached, so it depends
 * on that first call.
 */
package it.taldalor.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id is a random UUID made on first use and kept in the SharedPreferences file
 * "it.taldalor.utility", so it stays the same until the app data is cleared.
 */
public class UUIDHandler {

    private static final String PREF_FILE = "it.taldalor.utility";
    private static final String PREF_DEVICE_ID = "UUIDHandler.DEVICE_ID";

    /**
     * Null until the first getDeviceId in this process; getCntrlcd reads it directly.
     */
    private static String deviceId = null;

    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            deviceId = prefs.getString(PREF_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // commit writes synchronously, so the new id is on disk before it is returned.
                prefs.edit().putString(PREF_DEVICE_ID, deviceId).commit();
            }
        }
        return deviceId;
    }

    /**
     * Control code sent with purchases: the MD5 of the device id. Empty until getDeviceId has
     * run once in this process.
     */
    public static String getCntrlcd() {
        return (deviceId == null) ? "" : Utility.MD5(deviceId);
    }
}
