/*
 * Stateless static helpers used across the app: hashing and hex, package and device information,
 * date and URL string handling, orientation and keyboard control, ad unit lookup, screen metrics
 * and network state. Nothing is cached; every call reads the Context, Build or system resources
 * anew. MD5 chains getBytesFromString and getHexFromBytes.
 */
package it.taldalor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Utility {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String MD5(String s) {
        // Any exception is rethrown unchecked, so callers handle none; the 16-byte digest always
        // gives 32 hex characters.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return getHexFromBytes(md.digest(getBytesFromString(s)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null, and both callers turn that into "".
            return null;
        }
    }

    /**
     * The versionName of the app, "" when it has none (it goes into request parameters).
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    /**
     * The real build number of the app (versionCode), as a String.
     */
    @SuppressWarnings("deprecation")
    public static String getRealAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode turned to text, for example 42 becomes "42".
        return (info == null) ? "" : String.valueOf(info.versionCode);
    }

    /**
     * true for a phone, false for a tablet: a screen whose smallest width is below 600dp.
     */
    public static boolean isNormalScreen(Context context) {
        // smallestScreenWidthDp does not change when the device rotates, so a device gets the same
        // answer in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * The newspaper code of this build: the last part of the package name.
     */
    public static String getAppFlavour(Context context) {
        String packageName = context.getPackageName();
        // For example "a.b.c" gives "c"; with no dot, lastIndexOf is -1 and the whole name is
        // returned.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The brand is not repeated when the model already starts with it, compared
        // case-insensitively: manufacturer "Acme" with model "acme X1" gives "acme X1", with model
        // "X1" gives "Acme X1".
        if (model != null && manufacturer != null && model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT)))
            return model;
        return manufacturer + " " + model;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * "yyyyMMdd" to "dd/MM/yyyy"; null when date is null or not in that form.
     */
    public static String convertDateFormat(String date) {
        if (date == null) return null;
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd", Locale.ITALY);
        // Non-lenient parsing, so a day 30 in February is rejected and gives null instead of
        // rolling over into March.
        in.setLenient(false);
        try {
            Date d = in.parse(date);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(d);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The extension of the file an url points to, with its dot (".png"); "" when it has none.
     */
    public static String getExtension(String url) {
        String path = url;
        // The query is cut first, so dots in it are ignored: "/img/x.png?v=1.2" gives ".png".
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder or the host: "/dir.v2/file" gives "".
        if (dot < 0 || dot < path.lastIndexOf('/')) return "";
        return path.substring(dot);
    }

    /**
     * Keeps the current orientation until releaseOrientation.
     */
    public static void lockOrientation(Activity activity) {
        // A null activity is ignored here and in releaseOrientation; lockOrientationPortrait has
        // no such check.
        if (activity == null) return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void releaseOrientation(Activity activity) {
        if (activity == null) return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The local ad unit for key ("edicola", "sfogliatore"): the string resource "ad_unit_<key>".
     * "not-set" when the app defines none, so callers show no ad.
     */
    public static String getAdUnitId(Context context, String key) {
        // getIdentifier returns 0 when no string resource with that name exists.
        int id = context.getResources().getIdentifier("ad_unit_" + key, "string", context.getPackageName());
        return (id == 0) ? "not-set" : context.getString(id);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not the context's, and rounds: 10dp at density 2.0
        // gives 20px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // Rounded, so 15px at density 2.0 gives 7.5, then 8dp.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The current screen width in dp.
     */
    public static int getScreenWidth(Context context) {
        // Unlike smallestScreenWidthDp, this changes when the device rotates.
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * The last two labels of the url's host ("www.example.com" gives "example.com"); null when
     * the url has no host.
     */
    public static String getMainDomain(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) return null;
        // The dot is escaped because split takes a regular expression.
        String[] parts = host.split("\\.");
        if (parts.length < 2) return host;
        // "a.b.example.com" gives "example.com"; a host with a single label, such as "localhost",
        // is returned as it is.
        return parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * The type of the active connection ("WIFI", "MOBILE", ...), "" when offline.
     */
    @SuppressWarnings("deprecation")
    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, both give "".
        if (info == null || !info.isConnected()) return "";
        return info.getTypeName();
    }

    /**
     * The first IPv4 address of the device that is not loopback, "" when there is none.
     */
    public static String getIP(Context context) {
        try {
            // Any failure, including a null interface list, ends in the catch and gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped; "first" follows the order in which the system
                    // lists its interfaces.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] getBytesFromString(String s) {
        // Charset.forName avoids the checked UnsupportedEncodingException that getBytes(String)
        // throws.
        return s.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String getHexFromBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes the byte unsigned: -1 becomes 255, printed as "ff"; a negative byte
            // widened to int without it would print as "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
