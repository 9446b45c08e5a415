/*
 * Persists app-wide user and device settings as one serializable object that is loaded once and
 * shared by the whole process. Every static getter goes through getCache, which on first use has
 * CacheHandler.getCache deserialize the cache file or create a blank instance, then keeps it in
 * staticAppSettings. Every setter changes that shared instance and then rewrites the whole object
 * to disk with writeCache, so the values survive restarts. isLogged derives login state from the
 * stored token and username.
 */
package it.valvatec.cache;

import android.content.Context;

import it.valvatec.rest.model.device_status.DeviceStatus;

import java.util.ArrayList;

public class AppSettings extends CacheHandler {

    /**
     * Fixed so that files written earlier still deserialize; changing it makes loadCache fail,
     * which yields a fresh instance with every setting at its default.
     */
    private static final long serialVersionUID = 6529685098267757690L;

    private static AppSettings staticAppSettings;

    /**
     * Synchronized so two threads cannot both load the file on first use. If CacheHandler.getCache
     * returns null because instantiation failed, the field stays null and the next call tries
     * again; the accessors dereference the result, so they would throw in that case.
     */
    private static synchronized AppSettings getCache(Context context) {
        if (staticAppSettings == null)
            staticAppSettings = AppSettings.getCache(context, AppSettings.class);
        return staticAppSettings;
    }

    // gestisce l'id dell'utente
    private int userID;

    private String splashAdId;

    // gestisce il token di autenticazione
    private String name;
    private String email;
    private String username;
    private String token;

    // Gestisce la lista degli avvisami
    private ArrayList<String> avvisamiItemsList;

    // gestisce lo stato del device
    private DeviceStatus deviceStatus;

    private boolean switchStatus;
    private boolean en_allowed;
    private String loginMessage;

    /**
     * Returns 0 until a user ID has been set, because int fields start at zero.
     */
    public static int getUserID(Context context) {
        return getCache(context).userID;
    }

    public static void setUserID(Context context, int userId) {
        AppSettings appSettings = getCache(context);
        appSettings.userID = userId;
        // Writes the entire object, not just this field; writeCache swallows any IOException, so
        // if the write fails the new value lives only in memory until the process ends.
        appSettings.writeCache(context);
    }

    public static String getSplashAdId(Context context) {
        return getCache(context).splashAdId;
    }

    public static void setSplashAdId(Context context, String splashAdId) {
        AppSettings appSettings = getCache(context);
        appSettings.splashAdId = splashAdId;
        appSettings.writeCache(context);
    }

    public static String getUsername(Context context) {
        return getCache(context).username;
    }

    public static void setUsername(Context context, String username) {
        AppSettings appSettings = getCache(context);
        appSettings.username = username;
        appSettings.writeCache(context);
    }

    public static String getToken(Context context) {
        return getCache(context).token;
    }

    public static void setToken(Context context, String token) {
        AppSettings appSettings = getCache(context);
        appSettings.token = token;
        appSettings.writeCache(context);
    }

    public static void saveAvvisamiItemList(Context context, ArrayList<String> avvisamiItemsList) {
        AppSettings appSettings = getCache(context);
        appSettings.avvisamiItemsList = avvisamiItemsList;
        appSettings.writeCache(context);
    }

    /**
     * Although this is an instance method, it reads the shared cached instance rather than this
     * object. It returns the stored list itself, so changes made to that list show up in memory
     * but reach disk only on the next write.
     */
    public ArrayList<String> getAvvisamiItemList(Context context) {
        return getCache(context).avvisamiItemsList;
    }

    public static void saveDeviceStatus(Context context, DeviceStatus deviceStatus) {
        AppSettings appSettings = getCache(context);
        appSettings.deviceStatus = deviceStatus;
        appSettings.writeCache(context);
    }

    public static DeviceStatus getDeviceStatus(Context context) {
        return getCache(context).deviceStatus;
    }

    public static boolean isLogged(Context context) {
        String token = getToken(context);
        String username = getUsername(context);
        // Both token and username must be non-null and non-empty; for example, a stored token with
        // an empty username yields false.
        return (token != null && token.length() > 0) && (username != null && username.length() > 0);
    }

    /**
     * Boolean settings read false until something has been saved.
     */
    public static boolean getSwitchStatus(Context context) {
        return getCache(context).switchStatus;
    }

    public static void setSwitchStatus(Context context, boolean switchStatus) {
        AppSettings appSettings = getCache(context);
        appSettings.switchStatus = switchStatus;
        appSettings.writeCache(context);
    }

    public static String getName(Context context) {
        return getCache(context).name;
    }

    public static void setName(Context context, String name) {
        AppSettings appSettings = getCache(context);
        appSettings.name = name;
        appSettings.writeCache(context);
    }

    public static String getEmail(Context context) {
        return getCache(context).email;
    }

    public static void setEmail(Context context, String email) {
        AppSettings appSettings = getCache(context);
        appSettings.email = email;
        appSettings.writeCache(context);
    }

    public static boolean getEnAllowed(Context context) {
        return getCache(context).en_allowed;
    }

    public static void setEnAllowed(Context context, boolean en_allowed) {
        AppSettings appSettings = getCache(context);
        appSettings.en_allowed = en_allowed;
        appSettings.writeCache(context);
    }

    public static String getLoginMessage(Context context) {
        return getCache(context).loginMessage;
    }

    public static void setLoginMessage(Context context, String loginMessage) {
        AppSettings appSettings = getCache(context);
        appSettings.loginMessage = loginMessage;
        appSettings.writeCache(context);
    }
}
