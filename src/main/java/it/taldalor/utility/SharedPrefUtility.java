/*
 * Process-wide singleton over a private preferences file that holds two flags, tutorial and awake.
 * init must run before getInstance, which returns null until then, and later init calls keep the
 * first instance.
 */
package it.taldalor.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtility {

    private static final String PREF_FILE = "it.taldalor.utility";
    private static final String PREF_TUTORIAL = "PrefUtil.PREF_TUTORIAL";
    private static final String PREF_AWAKE = "PrefUtil.PREF_AWAKE";

    private static SharedPrefUtility instance = null;

    private SharedPreferences prefs;

    public static void init(Context context) {
        if(instance == null) {
            instance = new SharedPrefUtility(context);
        }
    }

    public static SharedPrefUtility getInstance() {
        return instance;
    }

    private SharedPrefUtility(Context context) {
        this.prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public boolean getTutorial(){
        // True when the flag was never set.
        return prefs.getBoolean(PREF_TUTORIAL, true);
    }

    public void setTutorial(boolean status){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_TUTORIAL, status);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    public boolean isAwake(){
        // False when the flag was never set.
        return prefs.getBoolean(PREF_AWAKE, false);
    }

    public void setAwake(boolean status){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_AWAKE, status);
        editor.apply();
    }

}
