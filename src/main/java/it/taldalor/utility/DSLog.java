/*
 * Static front to android.util.Log for three levels, with one process-wide switch shared by all
 * tags.
 */
package it.taldalor.utility;

import android.util.Log;

/**
 * Logger dell'app: passa a android.util.Log solo quando il log è abilitato. Un messaggio null
 * viene scritto come "null", perché Log rifiuta i messaggi null.
 */
public class DSLog {

    /**
     * On by default; setEnableLog silences every level and tag at once, for the whole process.
     */
    private static boolean enableLog = true;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void v(String tag, String msg) {
        if (enableLog) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enableLog) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enableLog) Log.e(tag, String.valueOf(msg));
    }
}
