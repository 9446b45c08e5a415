// Stand-in for Google Mobile Ads (not served here): InitializationStatus, passed to the listener
// of MobileAds.initialize; the project reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
