// Stand-in for Google Mobile Ads (not served here): AdError, the code and message of a failure.
package com.google.android.gms.ads;

public class AdError {

    /**
     * All three arguments are discarded; the SDK's AdError keeps them for its getters.
     */
    public AdError(int code, String message, String domain) {
    }
}
