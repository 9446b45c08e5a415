// Stand-in for the Bugsnag SDK (not served here): the callback run by Client.notify; returning
// false drops the event.
package com.bugsnag.android;

public interface OnErrorCallback {
    boolean onError(Event event);
}
