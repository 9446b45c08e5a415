// Stand-in for Google Mobile Ads (not served here): LoadAdError, the error a failed load reports.
// The stand-ins load nothing, so they report code 3, the SDK's ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
