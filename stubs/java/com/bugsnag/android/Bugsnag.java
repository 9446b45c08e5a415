// Stand-in for the Bugsnag SDK (not served here): start and getClient only. start needs no API
// key; getClient, as in the SDK, throws until start has run.
package com.bugsnag.android;

import android.content.Context;

public final class Bugsnag {

    private static Client client;

    private Bugsnag() {
    }

    public static synchronized Client start(Context context) {
        if (client == null) {
            client = new Client();
        }
        return client;
    }

    public static synchronized Client getClient() {
        if (client == null) {
            throw new IllegalStateException("You must call Bugsnag.start before any other Bugsnag methods");
        }
        return client;
    }
}
