// Stand-in for the Bugsnag SDK (not served here): notify only. The callback fills the event; when
// it returns true the event is written to the log, and sent nowhere.
package com.bugsnag.android;

import android.util.Log;

public class Client {

    Client() {
    }

    public void notify(Throwable exception, OnErrorCallback onError) {
        Event event = new Event();
        if (onError == null || onError.onError(event)) {
            Log.w("Bugsnag", "notify " + event.getMetadata(), exception);
        }
    }
}
