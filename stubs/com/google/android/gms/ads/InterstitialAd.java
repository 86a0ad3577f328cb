package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's ads SDK (not served here): an interstitial ad that never loads, so
 * isLoaded() is always false and the app goes on as it does without an ad.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
