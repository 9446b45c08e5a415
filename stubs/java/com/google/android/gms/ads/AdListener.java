// Stand-in for Google Mobile Ads (not served here): AdListener, only the failure callback the
// project overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
