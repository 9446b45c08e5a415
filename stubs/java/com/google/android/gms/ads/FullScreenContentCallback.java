// Stand-in for Google Mobile Ads (not served here): FullScreenContentCallback, the callbacks of a
// shown interstitial. The stand-in InterstitialAd never loads, so none of them is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
