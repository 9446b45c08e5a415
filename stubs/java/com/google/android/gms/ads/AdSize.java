// Stand-in for Google Mobile Ads (not served here): AdSize, BANNER and a width x height size in dp.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Width and height are discarded; the SDK's AdSize keeps them.
     */
    public AdSize(int width, int height) {
    }
}
