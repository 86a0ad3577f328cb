package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads SDK (not served here): the listener of an interstitial ad. The
 * stand-in never has an ad, so no call ever comes.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
