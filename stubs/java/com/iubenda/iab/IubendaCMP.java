// Stand-in for the Iubenda consent SDK (not served here): openPreferences only. No consent screen
// exists here, so it opens nothing.
package com.iubenda.iab;

import android.app.Activity;

public class IubendaCMP {

    private IubendaCMP() {
    }

    public static void openPreferences(Activity activity) {
    }
}
